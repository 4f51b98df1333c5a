/*
 * Lets the user change the account password from a two-field form. The submit click checks both
 * fields, modifyPassword posts them as JSON to the auth/modifyPassword endpoint, and the reply
 * callback either saves the result or reports a failure. BaseActivity hooks wire the screen:
 * getLayoutId supplies the layout, initView binds views and listeners, and initData fills the
 * toolbar. Only a reply whose code is "0" changes stored state, writing the encrypted new password
 * to preferences before the screen closes.
 */
package com.bramebex.gridsplus.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.CryptoUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes my password: the server checks the old one and saves the new one, which then replaces
 * the saved login password.
 */
public class ModifyPasswordActivity extends BaseActivity {

    /**
     * Read only on submit, and both inputs are trimmed before use, so surrounding spaces never
     * reach the server.
     */
    private EditText oldPasswordInput;
    private EditText newPasswordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a field holding only spaces counts as empty and is rejected
                // by the check below.
                String oldPassword = oldPasswordInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString().trim();
                // If either field is empty, a toast is shown and no request is sent.
                if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(ModifyPasswordActivity.this, "密码输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    modifyPassword(oldPassword, newPassword);
                }
            }
        });
        // toolbarLeftImage is made visible in initData, and this listener makes it close the
        // screen like a back button.
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarTitle.setText("修改密码");
    }

    /**
     * newPassword is final because the anonymous callback reads it after the request returns, when
     * it encrypts and stores it.
     */
    private void modifyPassword(String oldPassword, final String newPassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldPassword", oldPassword);
            jsonObject.put("newPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON text with the fields oldPassword and newPassword, sent with a JSON
        // media type and UTF-8 charset.
        OkHttpUtils.postString()
                .url(ApiUrl.buildUrl("auth/modifyPassword"))
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // getString turns a numeric code into text, so a reply code of 0 sent
                            // as a number also matches "0". Any other code shows the server's
                            // message field instead.
                            if ("0".equals(result.getString("code"))) {
                                // The saved login (see LoginActivity) must carry the new password.
                                PrefsUtils.saveValue(ModifyPasswordActivity.this, "password", CryptoUtils.encrypt("CHANGE_ME_SECRET", newPassword));
                                Toast.makeText(ModifyPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                // finish runs only after the preference write, so the stored
                                // password is already updated when the screen closes.
                                finish();
                            } else {
                                Toast.makeText(ModifyPasswordActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A reply that is not JSON, or that lacks code or message, ends here:
                            // the trace is logged, no toast appears and the screen stays open.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // Reached when the request itself fails. The fields keep their text, so
                        // the user can submit again.
                        e.printStackTrace();
                        Toast.makeText(ModifyPasswordActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
