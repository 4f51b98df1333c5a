/*
 * Takes trimmed text from the input and, when it is not empty, posts it as the JSON body
 * {"content": text} to core/feedback/save. A response code of "0" thanks the user and closes the
 * screen. Any other code, unparsable response or network error shows a failure toast and keeps the
 * text for another try.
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
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a feedback text to the server.
 */
public class FeedBackActivity extends BaseActivity {

    private EditText contentInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        contentInput = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so input made only of whitespace counts
                // as empty and is not sent.
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    sendFeedback(content);
                }
            }
        });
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
        toolbarTitle.setText("意见反馈");
    }

    private void sendFeedback(String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            // put with a fixed key and a string value does not fail in practice; the catch only
            // satisfies the checked exception.
            jsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is JSON text, and the request declares application/json in UTF-8.
        OkHttpUtils.postString()
                .url(ApiUrl.buildUrl("core/feedback/save"))
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only code "0" succeeds; a non-zero code or a parse error falls
                            // through to the single failure toast below.
                            if ("0".equals(new JSONObject(response).getString("code"))) {
                                Toast.makeText(FeedBackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
                                finish();
                                // Returning here skips the failure toast after a success.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        // A network failure gets its own message, distinct from a rejection by the
                        // server.
                        Toast.makeText(FeedBackActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
