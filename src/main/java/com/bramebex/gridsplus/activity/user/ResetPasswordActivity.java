/*
 * Runs a password-reset form in which the user loads an image code, requests a verification code
 * for an 11-character account, then submits that code with a new password. Requesting a code calls
 * a GET endpoint; on success onCodeSent sets codeSent and starts a countdown on countdownHandler
 * that keeps the get-code label disabled. Submitting first POSTs the account and code to a verify
 * endpoint. Only if that returns code "0" does it POST the account and both passwords to a save
 * endpoint, whose success shows a dialog leading to LoginActivity. Network callbacks funnel into
 * the on... methods, which dismiss the progress dialog and toast errors.
 */
package com.bramebex.gridsplus.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;
import com.bramebex.gridsplus.activity.LoginActivity;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity
        extends BaseActivity {

    @Bind(R.id.act_account)
    EditText actAccount;

    @Bind(R.id.iv_clear_account)
    ImageView ivClearAccount;

    @Bind(R.id.edt_code)
    EditText edtCode;

    @Bind(R.id.tv_get_code)
    TextView tvGetCode;

    @Bind(R.id.edt_password)
    EditText edtPassword;

    @Bind(R.id.edt_re_password)
    EditText edtRePassword;

    @Bind(R.id.btn_next)
    Button btnNext;

    @Bind(R.id.edt_img_code)
    EditText edtImgCode;

    @Bind(R.id.iv_img_code)
    ImageView ivImgCode;

    /**
     * Delay in milliseconds between countdown ticks; with countdownSeconds starting at 60, the
     * label counts from 60s down to 1s over about 59 seconds before message 22 fires.
     */
    private int resendDelay = 1000;
    /**
     * Seconds left on the resend label; each tick decrements it, and message 22 puts it back to 60
     * so the next countdown starts full.
     */
    private int countdownSeconds = 60;

    /**
     * Set only by a successful code request and cleared by a failed one; btn_next refuses to
     * submit while it is false, and resetForm leaves it unchanged.
     */
    private boolean codeSent;

    // message 10: countdown tick, message 22: countdown finished
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The finish message restores the label text, the primary colour and the clickability
            // that onCodeSent took away.
            if (msg.what == 22) {
                tvGetCode.setText("获取验证码");
                tvGetCode.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvGetCode.setClickable(true);
                countdownSeconds = 60;
            } else if (msg.what == 10) {
                // A tick shows the current value before decrementing, so the first tick shows 60s;
                // when it shows 1s the count reaches 0 and message 22 is sent at once instead of
                // another delayed tick.
                tvGetCode.setText(countdownSeconds + "s重发");
                countdownSeconds--;
                if (countdownSeconds == 0) {
                    countdownHandler.sendEmptyMessage(22);
                } else {
                    countdownHandler.sendEmptyMessageDelayed(10, resendDelay);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();

        // Binding must come before addTextChangedListener, because actAccount is null until
        // ButterKnife assigns it.
        ButterKnife.bind(this);

        actAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the account field has text; tapping it sets
                // the text to "", which runs this watcher again and hides the icon.
                if (s.toString().length() == 0) {
                    ivClearAccount.setVisibility(View.GONE);
                } else {
                    ivClearAccount.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("密码重置");
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The image code is fetched as soon as the screen's data is set up, so there is one to
        // type before a verification code is requested.
        loadImgCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before unbind nulls the views, so a delayed message 10
        // cannot reach tvGetCode after unbinding.
        countdownHandler.removeMessages(10);
        countdownHandler.removeMessages(22);
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.iv_clear_account, R.id.btn_next, R.id.iv_img_code, R.id.tv_get_code})
    public void onClick(View view) {
        // All four clickable views from the view binder arrive here and are told apart by id.
        switch (view.getId()) {

            case R.id.iv_clear_account:
                actAccount.setText("");
                break;

            case R.id.btn_next:
                final String account = actAccount.getText().toString();
                final String code = edtCode.getText().toString();
                final String password = edtPassword.getText().toString();
                final String rePassword = edtRePassword.getText().toString();

                // Checks run in order and only the first failure is toasted: empty fields first,
                // then each password must be 6 to 18 characters (5 or 19 is rejected), then the
                // two must match, and last a code must have been requested successfully.
                if (TextUtils.isEmpty(account)) {
                    showToast("手机号输入不能为空");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("验证码输入不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    showToast("密码输入不能为空");
                } else if (TextUtils.isEmpty(rePassword)) {
                    showToast("重复密码输入不能为空");
                } else if (password.length() < 6 || password.length() > 18) {
                    showToast("密码长度应为6-18位");
                } else if (rePassword.length() < 6 || rePassword.length() > 18) {
                    showToast("重复密码长度应为6-18位");
                } else if (!rePassword.equals(password)) {
                    showToast("2次密码输入不一致");
                } else if (!codeSent) {
                    showToast("请获取正确的验证码");
                } else {
                    // Step one sends only the account and the typed code; the passwords are kept
                    // in final locals so the nested callback can send them in step two.
                    showProgressDialog("");
                    Map<String, String> params = new HashMap<>();
                    params.put("loginName", account);
                    params.put("verifyCode", code);
                    OkHttpUtils.postString().url(ApiUrl.buildUrl("register/resetpwd/next"))
                            .content(GsonUtils.toJsonString(params))
                            .mediaType(MediaType.parse("application/json;charset=utf-8"))
                            .build().execute(new StringCallback() {

                        @Override
                        public void onResponse(String response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            LogUtils.logError("onError:");
                            onVerifyFailed("请求异常");
                        }

                        public void handleResponse(String response) {
                            LogUtils.logError(response);
                            try {
                                JSONObject object = new JSONObject(response);
                                // The second POST is issued only when the verify step answers with
                                // code "0"; any other code goes to onVerifyFailed, which dismisses
                                // the dialog shown before step one and toasts the server's
                                // message.
                                if (object.getString("code").equals("0")) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("loginName", account);
                                    params.put("password", password);
                                    params.put("confirmPassword", rePassword);
                                    OkHttpUtils.postString().url(ApiUrl.buildUrl("register/saveResetPassword"))
                                            .content(GsonUtils.toJsonString(params))
                                            .mediaType(MediaType.parse("application/json;charset=utf-8"))
                                            .build().execute(new StringCallback() {

                                        @Override
                                        public void onResponse(String response) {
                                            handleResponse(response);
                                        }

                                        @Override
                                        public void onError(Request request, Exception e) {
                                            e.printStackTrace();
                                            LogUtils.logError("onError:");
                                            onSaveFailed("请求异常");
                                        }

                                        public void handleResponse(String response) {
                                            LogUtils.logError(response);
                                            try {
                                                JSONObject object = new JSONObject(response);

                                                // Code "0" hands over to onResetSuccess; otherwise
                                                // the server's message is toasted through
                                                // onSaveFailed.
                                                if (object.getString("code").equals("0")) {
                                                    onResetSuccess();
                                                } else {
                                                    onSaveFailed(object.getString("message"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    onVerifyFailed(object.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;

            case R.id.iv_img_code:
                loadImgCode();
                break;

            case R.id.tv_get_code:
                String mobile = actAccount.getText().toString();
                String imgCode = edtImgCode.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    showToast("手机号输入不能为空");
                } else if (mobile.length() != 11) {
                    showToast("手机号输入格式不对");
                } else if (TextUtils.isEmpty(imgCode)) {
                    showToast("图片验证码输入不能为空");
                } else {
                    showProgressDialog("获取验证码中...");
                    // The account and the image code are appended as two path segments after the
                    // verifycode base, not as query parameters.
                    OkHttpUtils.get().url(ApiUrl.buildUrl("register/resetpwd/verifycode/") + mobile + "/" + imgCode)
                            .build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            handleResponse(response);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            LogUtils.logError("onError:" + e);
                            onCodeFailed("请求异常");
                        }

                        public void handleResponse(String response) {
                            LogUtils.logError(response);
                            try {
                                JSONObject object = new JSONObject(response);
                                // Code "0" starts the countdown through onCodeSent; any other code
                                // clears codeSent and toasts the server's message.
                                if (object.getString("code").equals("0")) {
                                    onCodeSent();
                                } else {
                                    onCodeFailed(object.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
        }
    }

    private void loadImgCode() {
        // Both the disk and memory caches are turned off, so every call, including each tap on the
        // image, requests a new image instead of showing the last one.
        Glide.with(this).load(ApiUrl.PORTAL_URL + "vertifyImgCode")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(ivImgCode);
    }

    /**
     * The label stays unclickable until message 22 re-enables it. A reply that comes after the
     * screen was left changes nothing: its views are unbound.
     */
    public void onCodeSent() {
        if (isDestroyed()) {
            return;
        }
        codeSent = true;
        dismissProgressDialog();
        // Message 10 is sent without delay, so the greyed label switches to 60s at once rather
        // than after the first second.
        tvGetCode.setTextColor(getResources().getColor(R.color.color89));
        tvGetCode.setClickable(false);
        countdownHandler.sendEmptyMessage(10);
    }

    public void onCodeFailed(String error) {
        // A failed request clears codeSent, so an earlier successful code no longer lets btn_next
        // submit.
        codeSent = false;
        dismissProgressDialog();
        showToast(error);
    }

    public void onVerifyFailed(String error) {
        // codeSent is left as it is, so the user can correct the typed code and submit again
        // without requesting a new one.
        dismissProgressDialog();
        showToast(error);
    }

    /**
     * The success dialog is shown first, then the form is cleared behind it; not once the screen
     * was left.
     */
    public void onResetSuccess() {
        if (isDestroyed()) {
            return;
        }
        dismissProgressDialog();
        showSuccessDialog();
        resetForm();
    }

    private void showSuccessDialog() {
        // The dialog cannot be cancelled and has no negative button, so its positive button is the
        // only way out: it opens LoginActivity and finishes this screen.
        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("")
                .setMessage("修改密码成功！立即使用新密码登录格子+")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(null, null).setCancelable(false).create();
        alertDialog.show();
    }

    private void resetForm() {
        // The image-code field is left as typed; only the account, code and password fields are
        // emptied.
        actAccount.setText("");
        edtCode.setText("");
        edtPassword.setText("");
        edtRePassword.setText("");
        // Pending ticks are removed before message 22 is sent, so no leftover tick decrements the
        // count after it is put back to 60 and re-enables the label.
        countdownHandler.removeMessages(10);
        countdownHandler.sendEmptyMessage(22);
    }

    public void onSaveFailed(String error) {
        // Used both for network errors and for non-zero codes from the save step.
        dismissProgressDialog();
        showToast(error);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
