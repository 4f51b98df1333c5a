/*
 * Finishes a WeChat login: the WeChat SDK passes its reply through handleIntent to onResp, which
 * on success starts a chain of asynchronous GET requests, each launched from the previous one's
 * success callback. The code is traded for tokens, the token is checked (and refreshed if the
 * check fails), and the user profile is fetched into userResult. The app's own server is then
 * asked which account is bound to that openid and unionid. A bound account is logged in and
 * MainActivity opened, while an unbound one is sent to WXLoginActivity with the profile. Progress
 * and failure are posted on the default EventBus as CountEvent values.
 */
package com.bramebex.gridsplus.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.activity.MainActivity;
import com.bramebex.gridsplus.bean.Company;
import com.bramebex.gridsplus.receiver.CountEvent;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IWXAPIEventHandler for its own intents and shows no content of its own; most paths
 * end in finish() or in starting another activity.
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{
    /** The app's id at WeChat (LoginActivity and InviteFriendActivity register with it too). */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /** WeChat's OAuth API base, from system property gridsplus.wechat (read once). */
    private static final String SNS_URL = System.getProperty("gridsplus.wechat", "https://api.weixin.qq.com/sns/");
    /**
     * Created in onCreate and reused by onNewIntent, so a reused instance hands later WeChat
     * intents to the same handle.
     */
    private IWXAPI api;
    /**
     * Profile parsed from the userinfo reply; it is written in fetchUserInfo's callback and read
     * by findBoundAccount, so findBoundAccount must only run after that parse.
     */
    private WXUserResult userResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument turns on the SDK's signature check; handleIntent then parses the
        // launching intent and calls back onReq or onResp on this object.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent rather than the one that first
        // created the activity.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }


    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq req) {
        LogUtils.logError("onReq:" + req.getType());
        // Requests sent from WeChat are not handled: every type reaches default and closes the
        // activity.
        switch (req.getType()) {
            default:
                finish();
                break;
        }
    }

    /**
     * sendReq发送到微信请求的响应结果
     */
    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.logError(baseResp.errCode + "");

        // Only the three listed codes have a branch; any other errCode posts nothing and does not
        // finish the activity here.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtils.logError("用户拒绝授权");
                // Denial posts CountEvent(1), while a cancel finishes without posting, so
                // listeners can tell the two apart only by this event.
                EventBus.getDefault().post(new CountEvent(1));
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtils.logError("用户取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                LogUtils.logError("用户同意");
                // The cast assumes the reply came from a SendAuth request; the code is the
                // one-time value traded for tokens in requestAccessToken.
                String code = ((SendAuth.Resp) baseResp).code;

                // CountEvent(0) is posted as soon as the user agrees, before any network request,
                // so it marks consent and not a finished login.
                EventBus.getDefault().post(new CountEvent(0));


                //根据 code 获取用户 access_token
                requestAccessToken(code);

                break;
        }
    }


    private void requestAccessToken(String code) {
        String method = "oauth2/access_token";
        // Built by plain concatenation, e.g. code c1 gives SNS_URL +
        // oauth2/access_token?appid=...&code=c1&grant_type=authorization_code; the code is not
        // URL-encoded.
        String url = SNS_URL + method
                + "?appid=" + APP_ID
                + "&secret=YOUR_WX_APP_SECRET"
                + "&code=" + code
                + "&grant_type=authorization_code";

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                showUnknownError();
            }

            @Override
            public void onResponse(String response) {
                handleAccessToken(response);
            }

            private void handleAccessToken(String response) {
                LogUtils.logError("response received");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when a key is absent, so a reply lacking any
                    // of the three fields reaches the catch instead of checkAccessToken.
                    String accessToken = jsonObject.getString("access_token");
                    String refreshToken = jsonObject.getString("refresh_token");
                    String openId = jsonObject.getString("openid");
                    checkAccessToken(accessToken, refreshToken, openId);
                } catch (JSONException e) {
                    // An error reply (code expired or used) carries no token.
                    e.printStackTrace();
                    showUnknownError();
                }
            }
        });
    }

    private void checkAccessToken(final String accessToken, final String refreshToken, final String openId) {
        String method = "auth";
        // Asks the auth endpoint whether accessToken is still valid for openId; refreshToken is
        // captured only so the callback can fall back to refreshAccessToken.
        String url = SNS_URL + method
                + "?access_token=" + accessToken
                + "&openid=" + openId;

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                showUnknownError();
            }

            @Override
            public void onResponse(String response) {
                handleCheckResult(response);
            }

            private void handleCheckResult(String response) {
                LogUtils.logError("response:" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The errcode is read as text and parsed to an int: 0 goes straight to
                    // fetchUserInfo with the current token, and any other value triggers a
                    // refresh.
                    String errorCode = jsonObject.getString("errcode");
                    if (Integer.parseInt(errorCode) == 0) {
                        fetchUserInfo(accessToken, openId);
                    }
                    else {
                        refreshAccessToken(refreshToken);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void refreshAccessToken(String refreshToken) {
        String method = "oauth2/refresh_token";
        // e.g. refresh token r1 gives SNS_URL +
        // oauth2/refresh_token?appid=...&grant_type=refresh_token&refresh_token=r1.
        String url = SNS_URL + method
                + "?appid=" + APP_ID
                + "&grant_type=refresh_token"
                + "&refresh_token=" + refreshToken;


        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                showUnknownError();
            }

            @Override
            public void onResponse(String response) {
                handleRefreshResult(response);
            }

            private void handleRefreshResult(String response) {
                LogUtils.logError("response received");
                try {
                    response.replace('"', '"');
                    JSONObject jsonObject = new JSONObject(response);
                    // The refresh reply supplies both the new access token and the openid for the
                    // userinfo call; the old access token is not used after this point.
                    String openId = jsonObject.getString("openid");
                    String newAccessToken = jsonObject.getString("access_token");
                    fetchUserInfo(newAccessToken, openId);

                } catch (JSONException e) {
                    e.printStackTrace();
                    showUnknownError();
                }
            }


        });

    }

    private void fetchUserInfo(String token, String openId) {
        String method = "userinfo";
        // Token and openid come from either the first exchange or the refresh, whichever path led
        // here.
        String url = SNS_URL + method
                + "?access_token=" + token
                +"&openid=" + openId;

        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                showUnknownError();
            }

            @Override
            public void onResponse(String response) {
                handleUserInfo(response);
            }

            private void handleUserInfo(String response) {
                LogUtils.logError("getWXUserInfo:" + response);

                //解析json后，判断该微信号是否已经绑定
                userResult = GsonUtils.fromJsonString(response.replace('"', '"'), WXUserResult.class);
                findBoundAccount();
            }


        });
    }

    private void findBoundAccount() {
        String method = "core/wxAccount/findAccountByUnionOpenid";
        // Looks up the server account by path segments, e.g. openid o1 and unionid u1 give
        // ROOT_URL + core/wxAccount/findAccountByUnionOpenid/o1/u1.
        String url = com.bramebex.gridsplus.biz.ApiUrl.ROOT_URL
                + method
                +"/" + userResult.getOpenid()
                + "/" + userResult.getUnionid();
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("error:" + e);
                showUnknownError();
            }

            @Override
            public void onResponse(String response) {
                handleBoundAccount(response);
            }

            private void handleBoundAccount(String response) {
                LogUtils.logError("response:" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // Code "0" is taken as a bound account whose loginName goes to authLogin; any
                    // other code is handled as an unbound WeChat user.
                    if (code.equals("0")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        String loginName = result.getString("loginName");
                        authLogin(loginName);
                    } else {
                        Intent intent = new Intent(WXEntryActivity.this, WXLoginActivity.class);
                        // The profile travels as a Serializable extra under "result", the key
                        // WXLoginActivity reads back.
                        intent.putExtra("result", userResult);
                        WXEntryActivity.this.startActivity(intent);
                        WXEntryActivity.this.finish();

                        // CountEvent(3) is posted here and after a successful authLogin, so it
                        // marks the end of the WeChat flow in either outcome.
                        EventBus.getDefault().post(new CountEvent(3));

                        // The application context is used because the toast is shown after this
                        // activity has already called finish.
                        Toast.makeText(getApplicationContext(), "微信号没有绑定用户，请绑定", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    private void authLogin(String loginName) {
        String method = "core/wxAccount/authLogin";
        // e.g. loginName n1 gives ROOT_URL + core/wxAccount/authLogin/n1.
        String url = com.bramebex.gridsplus.biz.ApiUrl.ROOT_URL + method
                + "/" + loginName;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.logError("error:" + e.getMessage());
                showUnknownError();
            }

            @Override
            public void onResponse(String response) {
                handleAuthLogin(response);
            }

            private void handleAuthLogin(String response) {
                try {
                    LogUtils.logError("response received");
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        // The result object is re-serialized and parsed as a Company and stored on
                        // the application singleton. Its tenantId is then read back from there for
                        // the loginCompanyId preference, so setCompany must come first.
                        InitApplication.getInstance().setCompany(GsonUtils.fromJsonString(jsonObject.getJSONObject("result").toString(), Company.class));
                        PrefsUtils.saveValue(WXEntryActivity.this, "loginCompanyId", InitApplication.getInstance().getCompany().getTenantId());
                        EventBus.getDefault().post(new CountEvent(3));

                        // finish follows startActivity so this handler activity leaves the back
                        // stack once MainActivity opens.
                        Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                        WXEntryActivity.this.startActivity(intent);
                        WXEntryActivity.this.finish();

                    } else {
                        showUnknownError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Shared failure exit for network errors and some parse errors: it posts CountEvent(2) and
     * closes the activity.
     */
    private void showUnknownError() {
        LogUtils.logError("发生未知错误");
        EventBus.getDefault().post(new CountEvent(2));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
