/*
 * Handles the phone step of registration. The user enters a phone number and solves an image
 * captcha to request an SMS code, then submits phone and code for server validation. A successful
 * get-code request starts a 60-tick countdown, driven by timerHandler messages, that keeps the
 * get-code label disabled. A successful validation resets that countdown, builds a RegisterForm
 * holding phone and code, and hands it to the hosting activity through ResultCallback. Both
 * requests run asynchronously through OkHttpUtils and report back through the public reply
 * methods, which close the progress dialog opened before the request.
 */
package com.bramebex.gridsplus.activity.user.fragment;

import android.content.Context;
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

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.user.model.RegisterForm;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPhoneFragment extends BaseFragment {

    @Bind(R.id.act_account)
    EditText actAccount;
    @Bind(R.id.iv_clear_account)
    ImageView ivClearAccount;
    @Bind(R.id.iv_img_code)
    ImageView ivImgCode;
    @Bind(R.id.edt_code)
    EditText edtCode;
    @Bind(R.id.edt_img_code)
    EditText edtImgCode;
    @Bind(R.id.tv_get_code)
    TextView tvGetCode;
    @Bind(R.id.btn_next)
    Button btnNext;
    @Bind(R.id.tv_protocol)
    TextView tvProtocol;

    /**
     * Hosting activity, set in onAttach and null after onDetach; results go through it only while
     * it is non-null.
     */
    private ResultCallback listener;

    @Override
    public void onAttach(
            Context context) {
        super.onAttach(context);
        try {
            listener = (ResultCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement OnInputPhoneListener");

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Arguments start empty; this step needs no input from the caller.
     */
    public static InputPhoneFragment newInstance() {

        Bundle args = new Bundle();

        InputPhoneFragment fragment = new InputPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_input_phone;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Shows the clear icon only while the phone field holds text, including after a setText
        // from code.
        actAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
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
        // Loads the first captcha here because ivImgCode must already be bound.
        loadCaptcha();
    }

    @OnClick({R.id.iv_clear_account, R.id.iv_img_code, R.id.tv_get_code,R.id.btn_next,R.id.tv_protocol})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_account:
                // Emptying the field fires the watcher, which hides the clear icon again.
                actAccount.setText("");
                break;
            case R.id.btn_next:
                String phone = actAccount.getText().toString();
                String code = edtCode.getText().toString();
                // Only checks that phone and SMS code are non-empty; the phone length check sits
                // on the get-code path.
                if (TextUtils.isEmpty(phone)) {
                    showToast("手机号输入不能为空");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("验证码输入不能为空");
                } else {
                    showDefaultProgress();

                    // The map becomes the JSON request body, with keys loginName and verifyCode.
                    Map<String, String> map = new HashMap<>();
                    map.put("loginName", phone);
                    map.put("verifyCode", code);
                    OkHttpUtils
                            .postString()
                            .url(ApiUrl.buildUrl("register/validator1"))
                            .content(GsonUtils.toJsonString(map))
                            .mediaType(MediaType.parse("application/json;charset=utf-8"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    e.printStackTrace();
                                    LogUtils.logError("onError:");
                                    // Closes the progress dialog and toasts a generic
                                    // request-failed text.
                                    showSubmitError("请求异常");

                                }

                                @Override
                                public void onResponse(String response) {
                                    handleResponse(response);
                                }

                                public void handleResponse(String body) {
                                    try {
                                        JSONObject json = new JSONObject(body);
                                        // A "code" of "0" counts as passed; any other value toasts
                                        // the server's "message" text.
                                        if (json.getString("code").equals("0")) {
                                            notifyVerifyPassed();
                                        } else {
                                            showSubmitError(json.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
                break;
            case R.id.iv_img_code:
                // Tapping the image fetches a new captcha.
                loadCaptcha();
                break;
            case R.id.tv_get_code:
                String mobile = actAccount.getText().toString();
                String imgCode = edtImgCode.getText().toString();
                // Checks stop at the first failure: empty phone, then a phone that is not exactly
                // 11 characters, then an empty image code. For example, a 10-digit number toasts
                // the format message.
                if (TextUtils.isEmpty(mobile)) {
                    showToast("手机号输入不能为空");
                } else if (mobile.length() != 11) {
                    showToast("手机号输入格式不对");
                } else if (TextUtils.isEmpty(imgCode)) {
                    showToast("图片验证码输入不能为空");
                } else {
                    showProgress("获取验证码中...");
                    OkHttpUtils
                            .get()
                            .url(ApiUrl.buildUrl("register/verifycode/") + mobile + "/" + imgCode)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    LogUtils.logError("onError:" + e);
                                    showGetCodeError("请求异常");
                                }

                                @Override
                                public void onResponse(String response) {
                                    handleResponse(response);
                                }

                                public void handleResponse(String body) {
                                    LogUtils.logError(body);

                                    try {
                                        JSONObject json = new JSONObject(body);
                                        // On code "0" the countdown starts. Otherwise the progress
                                        // dialog closes, the server message is toasted, and the
                                        // label stays clickable.
                                        if (json.getString("code").equals("0")) {
                                            startCountdown();
                                        } else {
                                            showGetCodeError(json.getString("message"));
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

    private void loadCaptcha() {
        // Turning off both disk and memory caching makes each load fetch the image from the server
        // again, so a tap shows a new captcha instead of a cached one.
        Glide.with(this).load(ApiUrl.PORTAL_URL + "vertifyImgCode").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(ivImgCode);
    }

    /**
     * Gap in milliseconds between countdown ticks.
     */
    private int delayMillis = 1000;
    /**
     * Seconds shown on the next tick. Each tick displays the value and then subtracts one; the
     * reset message sets it back to 60.
     */
    private int countdownSeconds = 60;

    /**
     * Message 10 is one countdown tick and 22 is the reset. Starting from 60, the first tick shows
     * "60s重发" and schedules the next tick one second later. The sixtieth tick shows "1s重发", brings
     * the count to 0 and sends 22 at once, which restores the label text, colour and clickability.
     * The handler runs on the looper of the thread that creates the fragment.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 22){
                tvGetCode.setText("获取验证码");
                tvGetCode.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvGetCode.setClickable(true);
                countdownSeconds = 60;
            }
            else if (msg.what == 10) {
                tvGetCode.setText(countdownSeconds + "s重发");
                countdownSeconds--;
                if (countdownSeconds == 0) {
                    timerHandler.sendEmptyMessage(22);
                } else {
                    timerHandler.sendEmptyMessageDelayed(10, delayMillis);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        timerHandler.removeCallbacksAndMessages(null); // no tick on the unbound views
        super.onDestroyView();
    }

    /**
     * Greys out and disables the get-code label so no new request can start until the reset; the
     * first tick runs at once. Not once the step's view is gone (the user left before the reply).
     */
    public void startCountdown() {
        if (getView() == null) {
            return;
        }
        // Closes the dialog opened for the get-code request before the label is locked.
        dismissProgress();
        tvGetCode.setTextColor(getResources().getColor(R.color.color89));
        tvGetCode.setClickable(false);
        timerHandler.sendEmptyMessage(10);
    }

    /**
     * Closes the progress dialog, then toasts either the fixed request-failed text or the server's
     * message.
     */
    public void showGetCodeError(String msg) {
        dismissProgress();
        showToast(msg);
    }

    public void notifyVerifyPassed() {
        if (getView() == null) {
            return;
        }
        dismissProgress();
        // Drops pending ticks and resets the label at once, so the countdown stops touching the
        // views once the step is done and the kept view comes back ready for a new code.
        timerHandler.removeMessages(10);
        timerHandler.handleMessage(timerHandler.obtainMessage(22));
        // The fields are read again when the reply arrives, so the form holds whatever they
        // contain at that moment.
        String phone = actAccount.getText().toString();
        String code = edtCode.getText().toString();
        Bundle data = new Bundle();
        // The form holds only phone and code; it is stored under "data", the key InputFormFragment
        // reads its form from.
        RegisterForm form = new RegisterForm();
        form.setPhone(phone);
        form.setCode(code);
        data.putSerializable("data", form);

        if (listener != null) {
            listener.onResult(2, 1, data);
        }

    }

    /**
     * Closes the progress dialog and toasts the validation failure.
     */
    public void showSubmitError(String msg) {
        dismissProgress();
        showToast(msg);
    }
}
