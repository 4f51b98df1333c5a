/*
 * Holds one OfficeServer in a static field set by the static initializer, so the first use of
 * TestServer in a sandbox starts it and later uses share it along with its data. The initializer
 * also checks ApiUrl.PORTAL_URL against the server. That check loads ApiUrl only after the
 * property is set, when nothing loaded it earlier. start() resets global per-test state (the
 * default EventBus and the IM server) but keeps the office data. waitFor drives the main looper
 * until a condition holds, and offline stops and restarts the server around a step.
 */
package com.bramebex.gridsplus;

import android.os.Looper;

import com.bramebex.gridsplus.biz.ApiUrl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.im.android.api.ImServer;
import officeserver.OfficeServer;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The office server stand-in (stubs/officeserver) for tests: one in-process OfficeServer, started on
 * first use, seeded from seed.json, state kept for the whole test run.
 * <p>
 * Usage, in a Robolectric test class:
 * <pre>
 *   &#64;Before public void server() { TestServer.start(); }
 *   ...
 *   new AuthClient().performUserLogin("13800000001", "123456", callback);
 *   TestServer.waitFor(() -&gt; done[0]);        // idles the main looper until the callback ran
 *   TestServer.server().smsCode("139...");      // SMS codes, lastCaptcha(), state, ...
 * </pre>
 * The app reads its server once, when ApiUrl initialises, from system property gridsplus.server.
 * Under Maven, surefire sets it for the whole test JVM (pom: a port reserved by build-helper's
 * reserve-network-port), so test order does not matter and start() listens on that port. Run without
 * it (e.g. from an IDE), start() takes a free port and sets the property itself: this works only if
 * nothing loaded ApiUrl before, and start() fails loudly otherwise.
 * <p>
 * Robolectric loads the test and app classes in its sandbox class loader, so "one per JVM" is one per
 * sandbox: every test here shares sdk=35 and so one sandbox.
 */
public final class TestServer {

    private static final String PROPERTY = "gridsplus.server";
    /**
     * Final and assigned only in the static block. A failure there makes class initialisation
     * throw, and every later use of TestServer in that sandbox then fails with
     * NoClassDefFoundError.
     */
    private static final OfficeServer SERVER;

    static {
        try {
            String url = System.getProperty(PROPERTY);
            // A value still containing "${" is an unexpanded build placeholder and is treated as
            // unset.
            if (url == null || url.isEmpty() || url.contains("${")) {
                // Port 0 takes any free port; the resulting URL is then published in the property
                // for ApiUrl to read.
                SERVER = new OfficeServer().start(0);
                System.setProperty(PROPERTY, SERVER.portalUrl());
                // Set only when the port is chosen here, so it carries this run's port.
                System.setProperty("gridsplus.wechat", SERVER.portalUrl() + "wechat/sns/");
            } else {
                Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)" + OfficeServer.CONTEXT).matcher(url);
                if (!m.matches()) {
                    throw new IllegalStateException(PROPERTY + " is not a loopback portal URL: " + url);
                }
                SERVER = new OfficeServer().start(Integer.parseInt(m.group(1)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("office server stand-in did not start", e);
        }
        // If ApiUrl was already loaded with another address, this throws, so no test runs against
        // the wrong server.
        if (!ApiUrl.PORTAL_URL.equals(SERVER.portalUrl())) {
            throw new IllegalStateException("ApiUrl was loaded before TestServer: it points at "
                    + ApiUrl.PORTAL_URL + ", not " + SERVER.portalUrl());
        }
    }

    private TestServer() {
    }

    /**
     * Starts the server (once) and points the app at it; call it from @Before. Each test starts with
     * no EventBus subscribers and an empty IM server: screens of earlier tests are never destroyed
     * and would otherwise still answer the events of this one.
     */
    public static OfficeServer start() {
        // Nulling the static field makes EventBus.getDefault() build a fresh bus, which drops the
        // subscribers left by earlier tests' activities.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ImServer.get().reset();
        // Office data is not reset, so accounts, codes and other changes from earlier tests
        // remain.
        return SERVER;
    }

    /** The running server, to read SMS/captcha codes and state. */
    public static OfficeServer server() {
        return SERVER;
    }

    /** Runs step while the server can't be reached, then starts it again on its port. */
    public static void offline(Runnable step) {
        // The port is remembered so the restart reuses it and the app's fixed URL keeps working.
        int port = SERVER.port();
        SERVER.stop();
        try {
            step.run();
        } finally {
            try {
                SERVER.start(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Idles the main looper (where OkHttpUtils delivers replies) until condition holds; fails after ~10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. The condition is checked after each idle pass,
        // so one that already holds returns after a single pass without sleeping.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the main looper's due tasks, delivering any replies posted since the last pass.
            // The looper clock is not advanced, so delayed posts stay pending.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                // A 5 ms pause gives the HTTP threads time to finish and post their replies.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing, so the caller and the runner can
                // still see it.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
