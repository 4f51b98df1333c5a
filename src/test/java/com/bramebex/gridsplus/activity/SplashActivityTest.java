package com.bramebex.gridsplus.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bramebex.gridsplus.InitApplication;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.utils.CryptoUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.bramebex.gridsplus.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @Test
    public void firstRunShowsTheGuideThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ((ViewPager) guideActivity.findViewById(R.id.vp_default)).setCurrentItem(2, false);
        guideActivity.findViewById(R.id.btn_enter_login).performClick();
        Intent login = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.saveValue(app, "isFirstRun", false);
        PrefsUtils.saveValue(app, "version", StringUtils.getVersionName(app));
        PrefsUtils.saveValue(app, "userName", CryptoUtils.encrypt("CHANGE_ME_SECRET", "13800000001"));
        PrefsUtils.saveValue(app, "password", CryptoUtils.encrypt("CHANGE_ME_SECRET", "123456"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("notLogin", false));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity main = controller.get();
        final View progressBar = main.findViewById(R.id.toolbar_progress_bar);
        TestServer.waitFor(() -> main.getCurrentEmployee() != null && progressBar.getVisibility() == View.GONE);
        assertEquals("张伟", main.getCurrentEmployee().getUserName());
        assertEquals("10001", InitApplication.getInstance().getCompany().getTenantId());
        controller.pause().stop().destroy();
    }
}
