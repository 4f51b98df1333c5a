/*
 * Runs the whole app under Robolectric as one JUnit test. It optionally stores login preferences,
 * resolves the launcher intent and builds the first activity. A loop then advances the main looper
 * 50 ms at a time and, after each step, checks for a newly started activity. The current activity
 * is paused and stopped (and destroyed if finishing), then the new one is built, so one activity
 * is in front at a time. Finally the last screen's decor view is laid out, its visible texts are
 * printed depth-first, and the view is drawn into a bitmap saved as a PNG, which NATIVE graphics
 * mode renders for real.
 */
package com.bramebex.gridsplus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramebex.gridsplus.utils.CryptoUtils;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.bramebex.gridsplus.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start the app"), not a test: starts the office server stand-in, launches
 * the manifest's launcher activity through the app's InitApplication, builds each activity the app
 * starts as Android would, lets it run (-Dlaunch.seconds of the app's clock, default 15, so the update
 * check 10 s after start has come back), then prints the screen reached with its visible texts and
 * draws it to target/screen.png.
 * -Dlaunch.login=13800000001:123456 first saves those credentials as LoginActivity does, so the app
 * starts logged in. Permission prompts are answered yes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Runs first: TestServer's static initializer sets the server property before any app
        // class loads ApiUrl.
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the app's check for this permission passes without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String login = System.getProperty("launch.login", "");
        // Without a colon nothing is stored and the app starts without saved credentials. The
        // split limit of 2 keeps later colons in the password, so "a:b:c" gives user "a" and
        // password "b:c".
        if (login.contains(":")) {
            // Same keys and encryption the class comment attributes to LoginActivity; the stored
            // version is the running app's own.
            PrefsUtils.saveValue(app, "isFirstRun", false);
            PrefsUtils.saveValue(app, "version", StringUtils.getVersionName(app));
            PrefsUtils.saveValue(app, "userName", CryptoUtils.encrypt("CHANGE_ME_SECRET", login.split(":", 2)[0]));
            PrefsUtils.saveValue(app, "password", CryptoUtils.encrypt("CHANGE_ME_SECRET", login.split(":", 2)[1]));
        }

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = start(intent);
        // 20 steps per second of app time, so the default 15 s gives 300 steps. Each step advances
        // the looper clock by 50 ms and also sleeps 50 ms of real time, so background threads can
        // post their results.
        for (int step = 0; step < 20 * Integer.getInteger("launch.seconds", 15); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Only one started activity is taken per step; any other waits for the next step.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // The screen left behind goes to the background, or away if it finished.
                screen.pause().stop();
                if (screen.get().isFinishing()) {
                    screen.destroy();
                }
                screen = start(next);
            }
        }

        View decor = screen.get().getWindow().getDecorView();
        // views added since the last frame (the tabs' fragments) get their place before they are read
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Screen: " + screen.get().getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // The bitmap is ARGB_8888 at the decor's laid-out size, and the file path is relative to
        // the working directory.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, because its class name is loaded directly.
        System.out.println("Started: " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the create, start, post-create, resume and visible steps, as Android does
        // when bringing an activity to the front.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips hidden views and views with no on-screen area, along with all their children, so
        // only what is actually visible is listed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out; EditText contents count too, since EditText is a TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
