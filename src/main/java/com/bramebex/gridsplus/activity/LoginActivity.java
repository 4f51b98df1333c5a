/*
 * Signs a user in with account and password, or starts WeChat authorization, and links a WeChat
 * identity to the account when the screen was opened with a WXUserResult. initData loads
 * previously used phone numbers from the local UserName table as suggestions and restores the
 * encrypted account and password from preferences. A password login saves the encrypted account
 * and calls AuthClient. On a "0" response it stores the password and company id, records the phone
 * number and opens MainActivity; with a WeChat result it also fetches the account id and posts the
 * WeChat profile. WeChat authorization outcomes arrive as CountEvent posts on the EventBus.
 */
package com.bramebex.gridsplus.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.user.RegisterActivity;
import com.bramebex.gridsplus.activity.user.ResetPasswordActivity;
import com.bramebex.gridsplus.bean.UserName;
import com.bramebex.gridsplus.biz.ApiUrl;
import com.bramebex.gridsplus.biz.AuthClient;
import com.bramebex.gridsplus.biz.LoginCallback;
import com.bramebex.gridsplus.dao.UserNameDao;
import com.bramebex.gridsplus.receiver.CountEvent;
import com.bramebex.gridsplus.utils.CryptoUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.NetworkUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.bramebex.gridsplus.utils.StatusBarUtils;
import com.bramebex.gridsplus.wxapi.WXEntryActivity;
import com.bramebex.gridsplus.wxapi.WXUserResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // Key used to encrypt the stored login credentials
    private static final String SECRET_KEY = "CHANGE_ME_SECRET";

    private AutoCompleteTextView accountInput;
    private AutoCompleteTextView passwordInput;
    private ImageView clearAccountButton;
    private ImageView clearPasswordButton;
    private AuthClient loginBiz;
    private Button loginButton;
    private TextView wxLoginView, registerView, resetPasswordView;

    /**
     * Kept as a field because the success callback stores LoginActivity.this.password, not the
     * callback's own parameter.
     */
    private String password;
    /**
     * Shared by password login and onAuthFinishEvent; each path shows a new dialog, and later code
     * dismisses whichever was assigned last.
     */
    private ProgressDialog loginDialog;
    /**
     * Built once in initData from userNames, in ascending id order. It backs the suggestion
     * adapter and is the list saveUserName checks for duplicates; numbers inserted later are not
     * added to it.
     */
    private List<String> phoneNumbers;
    private List<UserName> userNames;
    private UserNameDao userNameDao;
    private ArrayAdapter<String> phoneAdapter;

    private IWXAPI wxApi;

    /**
     * Non-null only when the starting intent carried a "result" extra. It hides the WeChat login
     * link, and it makes a successful password login also link that WeChat profile.
     */
    private WXUserResult wxUserResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registered first so CountEvent posts reach onAuthFinishEvent while the screen exists;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setStatusBarEnabled(false);
        StatusBarUtils.setTranslucentStatus(this);
        wxLoginView = (TextView) findViewById(R.id.tv_wx_login);
        registerView = (TextView) findViewById(R.id.tv_register);
        resetPasswordView = (TextView) findViewById(R.id.tv_resetPassword);
        accountInput = (AutoCompleteTextView) findViewById(R.id.act_name);
        passwordInput = (AutoCompleteTextView) findViewById(R.id.edt_password);
        clearAccountButton = (ImageView) findViewById(R.id.iv_clear_account);
        clearPasswordButton = (ImageView) findViewById(R.id.iv_clear_pwd);
        loginButton = (Button) findViewById(R.id.btn_login);

        loginButton.setOnClickListener(this);
        wxLoginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        resetPasswordView.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        userNameDao = InitApplication.getInstance().getDaoSession().getUserNameDao();
        // Only rows with a phone number are read, so no null reaches the suggestion adapter.
        userNames = userNameDao.queryBuilder().where(UserNameDao.Properties.phoneNumberProperty.isNotNull()).orderAsc(UserNameDao.Properties.idProperty).list();
        phoneNumbers = new ArrayList<>();
        for (int i = 0; i < userNames.size(); i++) {
            phoneNumbers.add(userNames.get(i).getPhoneNumber());
        }

        // A threshold of 1 shows matching numbers after the first typed character.
        accountInput.setThreshold(1);
        accountInput.setDropDownBackgroundResource(R.color.colorBackground);
        phoneAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, phoneNumbers);
        accountInput.setAdapter(phoneAdapter);

        // Each watcher hides its clear button while the field is empty and shows it otherwise; the
        // restored text set below fires them too.
        accountInput.addTextChangedListener(new TextVisibilityWatcher(clearAccountButton));
        passwordInput.addTextChangedListener(new TextVisibilityWatcher(clearPasswordButton));

        wxUserResult = (WXUserResult) getIntent().getSerializableExtra("result");
        if (wxUserResult != null) {
            wxLoginView.setVisibility(View.GONE);
        }

        // The third argument turns on the SDK's signature check, and registerApp registers the app
        // id before any sendReq from loginWithWx.
        wxApi = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID,true);
        wxApi.registerApp(WXEntryActivity.APP_ID);
        loginBiz = new AuthClient();
        // Both values default to empty, and only non-empty ones are decrypted. If decryption
        // throws, the fields filled so far stay filled and the stack trace is printed.
        String userName = (String)PrefsUtils.getValue(this, "userName", "");
        String password = (String)PrefsUtils.getValue(this, "password", "");
        try {
            if (!userName.equals("")) {
                accountInput.setText(CryptoUtils.decrypt(SECRET_KEY,userName));
            }
            if (!password.equals("")) {
                passwordInput.setText(CryptoUtils.decrypt(SECRET_KEY,password));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_account:
                accountInput.setText("");
                break;
            case R.id.iv_clear_pwd:
                passwordInput.setText("");
                break;
            case R.id.btn_login:
                // Both fields are trimmed before the empty check, so input of only spaces counts
                // as empty.
                String userName = accountInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if (userName.equals("") || password.equals("")) {
                    Toast.makeText(this, "帐号和密码输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if(NetworkUtils.isConnected(this)){
                        // The user can cancel the dialog, but the request keeps running and its
                        // callback still dismisses the dialog.
                        loginDialog = ProgressDialog.show(LoginActivity.this, null, "登录中...");
                        loginDialog.setCancelable(true);
                        try {
                            LogUtils.logError("encrypt userName:" + CryptoUtils.encrypt(SECRET_KEY, userName));
                            // The account is saved, encrypted, before the request is sent, so it
                            // is remembered even if the login fails. An exception while encrypting
                            // skips login() and only prints the trace.
                            PrefsUtils.saveValue(this, "userName", CryptoUtils.encrypt(SECRET_KEY, userName));
                            login(userName, password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(this,"无网络连接，请检查网络设置",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_wx_login:
                // The same checks as the invite screen: WeChat must be installed and must support
                // at least the SDK's API level before an authorization request is sent.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT) {
                    Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                loginWithWx();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_resetPassword:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
        }
    }

    /**
     * Ties a clear button's visibility to whether its field holds any text; only afterTextChanged
     * acts.
     */
    class TextVisibilityWatcher implements TextWatcher {

        View targetView;

        public TextVisibilityWatcher(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 0) {
                targetView.setVisibility(View.GONE);
            } else {
                targetView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts on the outcome code in CountEvent, on the main thread. 0 shows a progress dialog while
     * sign-in continues; 1 reports that the user refused; 2 reports an error and closes the
     * dialog; 3 closes the dialog and this screen. Any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthFinishEvent(CountEvent event) {
        switch (event.getCount()) {
            case 0:
                loginDialog = ProgressDialog.show(LoginActivity.this, null, "用户同意授权，登录中...");
                break;
            case 1:
                Toast.makeText(this, "用户拒绝授权，请重新登录", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "授权登录错误,请重新登录", Toast.LENGTH_SHORT).show();
                loginDialog.dismiss();
                break;
            case 3:
                loginDialog.dismiss();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the WeChat API handle created in initData.
        wxApi.detach();
    }

    private void loginWithWx() {
        // The state is 130 random bits of its own: the session cookie does not leave the app.
        String state = new BigInteger(130, new SecureRandom()).toString(32);
        //微信授权登录
        SendAuth.Req req = new SendAuth.Req();
        //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
        req.scope = "snsapi_userinfo";
        //用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止csrf攻击（跨站请求伪造攻击），建议第三方带上该参数，可设置为简单的随机数加session进行校验
        req.state = state;
        //第三方向微信终端发送一个授权请求
        wxApi.sendReq(req);
    }

    /**
     * Hands the credentials to AuthClient. A "0" response means success, and any other response is
     * treated as a wrong account or password; onFailure shows the message it carries.
     */
    private void login(final String userName, final String password) {
        loginBiz.performUserLogin(userName, password,
                new LoginCallback() {

                    @Override
                    public void onFailure(int code, String message) {
                        showLoginError(code, message);
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError("code:" + response);

                        // On success the dialog is dismissed before anything is stored, and
                        // goToMain runs before saveUserName. The insert still happens because
                        // finish does not stop the current method.
                        if ("0".equals(response)) {
                            if (wxUserResult != null) {
                                // Starts the asynchronous WeChat link. Its callbacks can run after
                                // this activity has finished and still read accountInput and
                                // wxUserResult.
                                fetchAccountId();
                            }

                            loginDialog.dismiss();
                            try {
                                // Stores the trimmed password taken in onClick, encrypted with the
                                // same key as the account.
                                PrefsUtils.saveValue(LoginActivity.this, "password", CryptoUtils.encrypt(SECRET_KEY,LoginActivity.this.password));
                                PrefsUtils.saveValue(LoginActivity.this,"loginCompanyId", InitApplication.getInstance().getCompany().getTenantId());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            goToMain();
                            saveUserName(userName);
                        } else {
                            loginDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                            // Only the password is cleared on a rejected login, so the account
                            // stays for another try.
                            passwordInput.setText("");
                        }
                    }

                });
    }

    /**
     * Passes null for the id and inserts only numbers not among those loaded in initData.
     */
    private void saveUserName(String phoneNumber) {
        if (!phoneNumbers.contains(phoneNumber)) {
            userNameDao.insert(new UserName(null, phoneNumber));
        }
    }

    /**
     * GETs workspace/show for the signed-in user and reads employeeExtVO.employee.accountId from
     * the JSON. It combines that id with the login name and the WeChat profile fields into the
     * body for saveWxAccount. A parse error is printed and stops the chain, and a network error is
     * only logged.
     */
    private void fetchAccountId() {
        String url = ApiUrl.buildUrl("workspace/show");
        OkHttpUtils.get()
                .url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String ret) {
                        parseAccountResponse(ret);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("performGetAccountID onError:");
                    }

                    public void parseAccountResponse(String response) {
                        LogUtils.logError(response);
                        try {
                            // A reply without "{" (an error page) is parsed whole, and fails as JSON.
                            int position = response.indexOf("{");
                            // For example, a reply of xx{"a":1} gives position 2 and parses
                            // {"a":1}.
                            String jsonStr = response.substring(Math.max(position, 0));
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String accountID = jsonObject.getJSONObject("employeeExtVO").getJSONObject("employee").getString("accountId");
                            LogUtils.logError("accountID:" + accountID);
                            JSONObject json = new JSONObject();
                            json.put("accountId", accountID);
                            json.put("loginName", accountInput.getText().toString().trim());
                            json.put("openId", wxUserResult.getOpenid());
                            json.put("nickName", wxUserResult.getNickname());
                            // Appending an empty string sends sex as a JSON string rather than a
                            // number.
                            json.put("sex", wxUserResult.getSex() + "");
                            json.put("province", wxUserResult.getProvince());
                            json.put("city", wxUserResult.getCity());
                            json.put("country", wxUserResult.getCountry());
                            json.put("headimgurl", wxUserResult.getHeadimgurl());
                            json.put("unionId", wxUserResult.getUnionid());
                            saveWxAccount(json.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * POSTs the JSON as a UTF-8 application/json body. The response and any error are only logged,
     * so the user never sees the outcome of the save.
     */
    private void saveWxAccount(String jsonString) {
        LogUtils.logError("jsonString:" + jsonString);
        String url = ApiUrl.buildUrl("core/wxAccount/saveWxAccountVO");
        OkHttpUtils.postString()
                .url(url)
                .content(jsonString)
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String ret) {
                        logSaveResponse(ret);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.logError("performSaveWXData onError:");
                    }

                    public void logSaveResponse(String response) {
                        LogUtils.logError("performSaveWXData onResponse:" + response);
                    }
                });
    }

    /**
     * Shows the callback's message after a fixed prefix and closes the progress dialog opened in
     * onClick.
     */
    private void showLoginError(int code, String message) {
        Toast.makeText(this, "登录失败：" + message, Toast.LENGTH_SHORT).show();
        loginDialog.dismiss();
    }

    /**
     * Finishing removes the login screen, so pressing back in MainActivity does not return here.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
