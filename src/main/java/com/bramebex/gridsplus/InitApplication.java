/*
 * Starts the app's shared services when the Android process starts: the map SDK, one HTTP client
 * with a five-minute read timeout and persistent cookies that Glide image loads also use, crash
 * reporting, the local database session, logging, and the push and IM clients. onCreate stores
 * this object in a static field, so other code reaches the cookie store, DAO session and current
 * company through getInstance(). The instance, cookie store and DAO session stay null until
 * onCreate has run.
 */
package com.bramebex.gridsplus;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.tencent.bugly.crashreport.CrashReport;
import com.bramebex.gridsplus.bean.Company;
import com.bramebex.gridsplus.dao.DaoMaster;
import com.bramebex.gridsplus.dao.DaoSession;
import com.bramebex.gridsplus.utils.LogUtils;
import com.bramebex.gridsplus.utils.chat.JMessageHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.PersistentCookieStore;

import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InitApplication extends Application {
    public static boolean networkConnected = true;
    private PersistentCookieStore cookieStore;
    private static InitApplication instance;
    private DaoSession daoSession;
    private DaoMaster daoMaster;

    private Company company = new Company();

    public InitApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps so getInstance() returns this object for the rest of the
        // process.
        instance = this;
        SDKInitializer.initialize(getApplicationContext());
        // 5 * 60 * 1000 = 300000 ms, that is five minutes.
        OkHttpUtils.getInstance().getOkHttpClient().setReadTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
        //Cookie 持久化
        cookieStore = new PersistentCookieStore(this);
        // ACCEPT_ALL keeps every cookie a server sends in the persistent store, so sessions
        // survive an app restart.
        OkHttpUtils.getInstance().getOkHttpClient().setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
        //Glide 网络请求中的cookie保存
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkHttpUtils.getInstance().getOkHttpClient()));
        initCrashReport();
        //配置数据库
        initDatabase();
        // Logging and JPush debug follow AppConfig.debugMode.
        LogUtils.setLogEnabled(AppConfig.debugMode);
        JPushInterface.setDebugMode(AppConfig.debugMode);
        // Keeps at most the three newest push notifications in the tray.
        JPushInterface.setLatestNotificationNumber(this, 3);
        JMessageClient.init(getApplicationContext());
        JMessageHelper.getInstance().setContext(getApplicationContext());

    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext()); //获取默认的策略实例，可以不设置
        strategy.setAppChannel("格子办公");
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LogUtils.logError("应用崩溃了");
                // Defers to the default result, so the log line is the only behaviour added to
                // crash handling.
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }
        });
        // The third argument turns on Bugly's debug output only when AppConfig.debugMode is true.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", AppConfig.debugMode, strategy);
    }

    private void initDatabase() {
        SQLiteDatabase db;
        DaoMaster.UpgradeOpenHelper helper;
        // Opens or creates the "grids-db" database, using the default cursor factory (null).
        helper = new DaoMaster.UpgradeOpenHelper(this, "grids-db", null);
        // Opening runs any schema creation or upgrade on the thread calling onCreate, before
        // startup continues.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        // One session is created here and shared through getDaoSession().
        daoSession = daoMaster.newSession();
    }

    public static InitApplication getInstance() {
        return instance;
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Starts as an empty Company and is replaced only through setCompany.
     */
    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }


}
