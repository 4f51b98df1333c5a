/*
 * Tests the attendance check-in screen and the monthly statistics against the test server. A
 * Robolectric shadow replaces Geocoder, so the place name is whatever at() last set, and at() also
 * pushes a GPS fix through the shadow LocationManager. CheckActivity shows that name, and a tap
 * sends a punch or refuses it depending on the fix. Tests change the shared "attendanceRules" row
 * 1 and set its "workHours" back to "09:00:00" afterwards. They also add rows to "punches"
 * directly, to stand for earlier sign-ins or past months. The server starts before each test and
 * the login closes after it.
 */
package com.bramebex.gridsplus.activity.apply.check;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramebex.gridsplus.LoggedIn;
import com.bramebex.gridsplus.R;
import com.bramebex.gridsplus.TestServer;
import com.bramebex.gridsplus.utils.PrefsUtils;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckActivityTest.PlaceName.class)
public class CheckActivityTest {

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        LoggedIn.close();
    }

    /** The geocoder's answer, set by the test (ShadowGeocoder keeps its answer per Geocoder). */
    @Implements(Geocoder.class)
    public static class PlaceName {
        /**
         * Static, so the value at() sets reaches whichever Geocoder the activity creates; it keeps
         * its value between tests.
         */
        static String name;

        @Implementation
        protected static boolean isPresent() {
            // Makes Geocoder.isPresent() report a geocoder as available.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, name);
            return Collections.singletonList(a);
        }
    }

    /** The device is at lat/lng, and the geocoder names it address. */
    private static void at(double lat, double lng, String address) {
        Application app = RuntimeEnvironment.getApplication();
        PlaceName.name = address;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // simulateLocation delivers this fix, stamped with the current time, as the latest GPS
        // location.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static int resId(android.graphics.drawable.Drawable d) {
        // Robolectric records the resource a drawable was created from, which lets images be
        // compared by resource id.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void punchInsideTheRangeIsRecordedOnTimeOutsideRefused() {
        LoggedIn.main("13800000003", "123456");
        // the rule's work hours end at the day's last minute, so a sign-in at any time is on time
        TestServer.server().row("attendanceRules", "id", "1").addProperty("workHours", "23:59:59");
        // The permissions are granted before the activity is built, so location is readable from
        // setup on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // This fix lies about 0.0735 degrees of latitude north of the point used later (39.99
        // against 39.9165).
        at(39.99, 116.404, "远处某地");
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        TextView address = check.findViewById(R.id.tv_address);
        ImageView status = check.findViewById(R.id.status_on_work);
        // Waiting for both the place name and the status background ensures that location and the
        // status have loaded before the tap.
        TestServer.waitFor(() -> "远处某地".contentEquals(address.getText()) && status.getBackground() != null);

        check.findViewById(R.id.im_btn_on_work).performClick();
        assertEquals("距离公司太远，无法打卡！", ShadowToast.getTextOfLatestToast());
        // A refused punch must not reach the server for this account.
        assertTrue(TestServer.server().rows("punches", "accountId", "2003").isEmpty());

        at(39.9165, 116.4045, "星河科技大厦");
        // refresh_image re-reads the location, picking up the new fix and its name.
        check.findViewById(R.id.refresh_image).performClick();
        TestServer.waitFor(() -> "星河科技大厦".contentEquals(address.getText()));
        check.findViewById(R.id.im_btn_on_work).performClick();
        TestServer.waitFor(() -> !TestServer.server().rows("punches", "accountId", "2003").isEmpty());
        // The status background must switch to check_l once the punch is accepted.
        TestServer.waitFor(() -> resId(status.getBackground()) == R.mipmap.check_l);
        JsonObject punch = TestServer.server().row("punches", "accountId", "2003");
        assertEquals("1", punch.get("signType").getAsString());
        assertEquals("星河科技大厦", punch.get("attendancePlace").getAsString());
        assertEquals("星河科技大厦", ((TextView) check.findViewById(R.id.tv_amlocation)).getText().toString());
        View off = check.findViewById(R.id.im_btn_off_work);
        assertTrue(off.isClickable()); // a tap does nothing on a button that is not
        // The off-work punch goes through the same path, leaving two punches for the account.
        off.performClick();
        TestServer.waitFor(() -> TestServer.server().rows("punches", "accountId", "2003").size() == 2);
        // Restores the shared rule, since the server data outlives this test.
        TestServer.server().row("attendanceRules", "id", "1").addProperty("workHours", "09:00:00");
    }

    @Test
    public void ruleWithoutWorkHoursLoadsAndRefusedPunchSavesNothing() {
        LoggedIn.main("13800000002", "123456");
        // An empty workHours must not stop the screen from loading. It is restored once the screen
        // is ready, so the punch is checked against the normal hours.
        TestServer.server().row("attendanceRules", "id", "1").addProperty("workHours", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        at(39.9165, 116.4045, "星河科技大厦");
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        TextView address = check.findViewById(R.id.tv_address);
        ImageView status = check.findViewById(R.id.status_on_work);
        TestServer.waitFor(() -> "星河科技大厦".contentEquals(address.getText()) && status.getBackground() != null);
        TestServer.server().row("attendanceRules", "id", "1").addProperty("workHours", "09:00:00");

        // signed in from another phone meanwhile: the server refuses this sign-in
        JsonObject punch = new JsonObject();
        // A row for account "2002", dated today with signType "1", matches the sign-in this tap
        // sends, so the server refuses it.
        punch.addProperty("tenantId", "10001");
        punch.addProperty("accountId", "2002");
        punch.addProperty("date", LocalDate.now().toString());
        punch.addProperty("signType", "1");
        punch.addProperty("time", "08:30:00");
        TestServer.server().table("punches").add(punch);
        check.findViewById(R.id.im_btn_on_work).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("打卡失败：今天已签到", ShadowToast.getTextOfLatestToast());
        // After a refusal, "lastCheckDate" and "isEntryCheck" must keep their defaults and the
        // button must stay enabled for a retry.
        assertEquals("", PrefsUtils.getValue(check, "lastCheckDate", ""));
        assertEquals(false, PrefsUtils.getValue(check, "isEntryCheck", false));
        assertTrue(check.findViewById(R.id.im_btn_on_work).isEnabled());
    }

    @Test
    public void monthStatisticsShowEachDayWithItsType() {
        LoggedIn.main("13800000004", "123456");
        // The first Monday of last month lies in a month that has already ended, so that month's
        // list has every day.
        LocalDate monday = LocalDate.now().minusMonths(1).with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY));
        // A signType "1" punch at 09:20 and a signType "0" punch at 18:05, both on that Monday.
        for (String[] p : new String[][]{{"1", "09:20:00"}, {"0", "18:05:00"}}) {
            JsonObject punch = new JsonObject();
            punch.addProperty("tenantId", "10001");
            punch.addProperty("accountId", "2004");
            punch.addProperty("date", monday.toString());
            punch.addProperty("signType", p[0]);
            punch.addProperty("time", p[1]);
            TestServer.server().table("punches").add(punch);
        }
        CheckStatisticsActivity stats = Robolectric.buildActivity(CheckStatisticsActivity.class).setup().get();
        ListView list = stats.findViewById(R.id.iv_chack_statistics);
        // The current month lists days up to today only, for example 15 rows on the 15th.
        TestServer.waitFor(() -> list.getAdapter().getCount() == LocalDate.now().getDayOfMonth());

        // tv_left steps back one month, after which the list holds the whole month.
        stats.findViewById(R.id.tv_left).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == monday.lengthOfMonth());
        assertEquals(monday.toString().substring(0, 7), ((TextView) stats.findViewById(R.id.tv_time)).getText().toString());
        // Row index is day of month minus one, so the 3rd is row 2.
        View row = list.getAdapter().getView(monday.getDayOfMonth() - 1, null, list);
        assertEquals("09:20", ((TextView) row.findViewById(R.id.tv_am_time)).getText().toString());
        assertEquals(R.mipmap.check_statistics_a, resId(((ImageView) row.findViewById(R.id.im_am)).getDrawable()));
        assertEquals(R.mipmap.check_statistics_g, resId(((ImageView) row.findViewById(R.id.im_pm)).getDrawable()));

        stats.findViewById(R.id.tv_right).performClick();
        // The second tap must not step past the current month; otherwise tv_time would show the
        // following month.
        stats.findViewById(R.id.tv_right).performClick();
        assertEquals(LocalDate.now().toString().substring(0, 7), ((TextView) stats.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void quickMonthTapsShowOnlyTheLastMonth() {
        LoggedIn.main("13800000004", "123456");
        CheckStatisticsActivity stats = Robolectric.buildActivity(CheckStatisticsActivity.class).setup().get();
        ListView list = stats.findViewById(R.id.iv_chack_statistics);
        TestServer.waitFor(() -> list.getAdapter().getCount() == LocalDate.now().getDayOfMonth());

        stats.findViewById(R.id.tv_left).performClick();
        list.layout(0, 0, list.getWidth(), list.getHeight()); // the next layout pass
        // Two quick taps start two month requests. Whatever order the replies come in, the list
        // must end on the month two back, for example 30 rows for a 30-day month.
        stats.findViewById(R.id.tv_left).performClick();
        // Waits until no call is running and the main looper has nothing queued, so both replies
        // have been applied.
        TestServer.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().getDispatcher().getRunningCallCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(LocalDate.now().minusMonths(2).lengthOfMonth(), list.getAdapter().getCount());
    }
}
