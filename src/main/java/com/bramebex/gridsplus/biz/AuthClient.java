/*
 * Logs a user in against the portal's auth endpoint and reports the outcome through a
 * LoginCallback. performUserLogin turns the credentials into a JSON body and posts it
 * asynchronously. The anonymous StringCallback sends the reply to either onError or parseResponse.
 * On success the returned company record is stored in the application singleton before the caller
 * is told, so the caller's onSuccess can already read it.
 */
package com.bramebex.gridsplus.biz;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.bean.Company;
import com.bramebex.gridsplus.utils.GsonUtils;
import com.bramebex.gridsplus.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {

    public void performUserLogin(String userName, String password, final LoginCallback callback) {
        // The two entries become the JSON object sent as the request body, with keys userName and
        // password.
        Map<String, String> parames = new HashMap<>();
        parames.put("userName", userName);
        parames.put("password", password);

        // The URL is ROOT_URL plus "auth", so the gridsplus.server system property selects the
        // server that receives the credentials.
        OkHttpUtils.postString().url(ApiUrl.buildUrl("auth"))
                .content(GsonUtils.toJsonString(parames))
                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                .build().execute(new StringCallback() {

            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // Transport failures report error number 1, the same number used for unparseable
                // replies, so the number alone does not separate the two cases.
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(1, "网络故障");
                }
            }

            public void parseResponse(String jsonString) {
                LogUtils.logError("performUserLogin jsonString:" + jsonString);
                // With no callback the reply is only logged; the company is neither parsed nor
                // stored.
                if (callback != null) {
                    try {
                        JSONObject jobj = new JSONObject(jsonString);
                        // Only a code equal to the string "0" counts as success; a missing code
                        // key throws JSONException and ends in the catch below.
                        if (jobj.getString("code").equals("0")) {
                            JSONObject data = jobj.getJSONObject("result");
                            Company company = GsonUtils.fromJsonString(data.toString(), Company.class);
                            // The company is set before onSuccess so the callback sees the
                            // logged-in company.
                            InitApplication.getInstance().setCompany(company);
                            callback.onSuccess(jobj.getString("code"));
                        } else {
                            // Server rejections use error number 2 and pass on the server's own
                            // message text.
                            callback.onFailure(2,
                                    jobj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(1, "解析数据错误");
                    }
                }
            }
        });
    }
}
