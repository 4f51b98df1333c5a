/*
 * Shows a web page of announcements in a WebView, logged in with the app's session. initView sets
 * up the toolbar and its back button. initData then copies the first cookie from the app's HTTP
 * cookie store into the WebView's cookie manager, turns on zoom controls and JavaScript, and loads
 * the page.
 */
package com.bramebex.gridsplus.activity.apply.notice;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.activity.BaseActivity;

import java.net.HttpCookie;
import java.util.List;

public class NoticeTestActivity extends BaseActivity {

    private WebView webView;
    /**
     * Built once from ApiUrl.PORTAL_URL plus a fixed path, and loaded at the end of initData.
     */
    private String url = com.bramebex.gridsplus.biz.ApiUrl.PORTAL_URL + "bundle/announcement/wx/wxannouncement-list.html";
    private HttpCookie cookie = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_test;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initToolbar();
        webView = (WebView) findViewById(R.id.wv_content);
        toolbarLeftImage.setVisibility(View.VISIBLE);
        toolbarLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarTitle.setText("公告详情");
    }

    @Override
    protected void initData() {
        // 获取cookie
        List<HttpCookie> cookies = InitApplication.getInstance().getCookieStore().getCookies();
        // Only the first stored cookie is carried over; with an empty store nothing is copied and
        // the page loads with whatever cookies the WebView already holds.
        if (cookies.size() != 0) {
            cookie = cookies.get(0);
        }
        // 同步cookie
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookie != null) {
            // Old session cookies are cleared only when there is a replacement to set.
            cookieManager.removeSessionCookie();
            // A cookie named a with value b for domain d gives "a=b; domain=d".
            String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
            cookieManager.setCookie(cookie.getDomain(), cookieString);
            // Flushes the cookie before loadUrl below, so the first request can send it.
            CookieSyncManager.getInstance().sync();
        }
        //启用系统的缩放控件
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        //设置不用系统浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
