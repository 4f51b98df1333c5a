/*
 * Checks utility behaviour with Robolectric supplying an Android Context. It covers four cases: an
 * encrypted password round-trips through preferences and fails with a different key, and week
 * numbers and relative-time labels stay right over the 2024/2025 year change. It also checks that
 * search normalisation makes width and case differences match. The date helper builds every Date
 * in the default time zone, so the expected labels are read in that same zone.
 */
package com.bramebex.gridsplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Month is 1-based here and converted to Calendar's 0-based month. clear() first zeroes
     * seconds and milliseconds, so two calls with equal arguments give equal Dates.
     */
    private static Date date(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min);
        return c.getTime();
    }

    /** LoginActivity saves the encrypted login, MainActivity reads it back with the same key. */
    @Test
    public void savedLoginDecryptsOnlyWithTheKeyItWasSavedWith() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtils.saveValue(context, "password", CryptoUtils.encrypt("CHANGE_ME_SECRET", "pa55 中文"));
        String saved = (String) PrefsUtils.getValue(context, "password", "");
        // The stored value must not contain the plain text, which shows the value was encrypted
        // before it was saved.
        assertFalse(saved.contains("pa55"));
        assertEquals("pa55 中文", CryptoUtils.decrypt("CHANGE_ME_SECRET", saved));
        // Any exception counts as the expected outcome; only decrypt returning normally fails the
        // test.
        try {
            CryptoUtils.decrypt("AES_KEY_PLACEHOLDER", saved);
            fail("a wrong key must not decrypt");
        } catch (Exception expected) {
        }
    }

    /** Weekly reports key on calendar year + week: the week number must not wrap in late December. */
    @Test
    public void weekNumbersAcrossTheYearBoundary() {
        // Sunday 29 December is still week 52 and Monday 30 December starts week 53 rather than
        // wrapping to 1, so weeks begin on Monday and are counted within the calendar year.
        assertEquals(52, WeekUtils.getWeekOfYear(date(2024, 12, 29, 12, 0)));  // Sunday
        assertEquals(53, WeekUtils.getWeekOfYear(date(2024, 12, 30, 12, 0)));  // Monday
        assertEquals(53, WeekUtils.getWeekOfYear(date(2024, 12, 31, 12, 0)));
        // 5 January 2025 is the last day of week 1, whose first days fall in the new year, and the
        // Monday after starts week 2: the count restarts with the year.
        assertEquals(1, WeekUtils.getWeekOfYear(date(2025, 1, 5, 12, 0)));     // Sunday
        assertEquals(2, WeekUtils.getWeekOfYear(date(2025, 1, 6, 12, 0)));     // Monday
    }

    @Test
    public void relativeTimeOverTheYearBoundary() {
        Calendar now = Calendar.getInstance();
        now.setTime(date(2025, 1, 1, 9, 0));
        // With now at 1 January 2025 09:00, the three labels differ by age. A time on the same day
        // gives only the time. The previous day, across the year change, gives 昨天 plus the time.
        // Two days back, in the previous year, gives the full date.
        assertEquals("08:15", DateUtils.formatRelativeTime(date(2025, 1, 1, 8, 15), now));
        assertEquals("昨天 23:30", DateUtils.formatRelativeTime(date(2024, 12, 31, 23, 30), now));
        assertEquals("2024-12-30", DateUtils.formatRelativeTime(date(2024, 12, 30, 10, 0), now));
        now.setTime(date(2025, 3, 2, 9, 0));
        // Two days back within the same year, across the end of February, gives month-day and time
        // without the year.
        assertEquals("02-28 10:00", DateUtils.formatRelativeTime(date(2025, 2, 28, 10, 0), now));
    }

    /** Conversation search: both sides are normalized, then matched with contains. */
    @Test
    public void searchMatchesAcrossWidthCaseAndSpaces() {
        TextNormalizer normalizer = new TextNormalizer();
        // Full-width letters and digits must fold to their ASCII forms and upper case to lower, or
        // these contains checks fail.
        assertTrue(normalizer.normalize("会议 ＺＨＡＮＧ San").contains(normalizer.normalize("zhang s")));
        assertTrue(normalizer.normalize("公告１２").contains(normalizer.normalize("12")));
        // Null and blank input both normalise to the empty string, so callers of normalize need no
        // null check.
        assertEquals("", normalizer.normalize(null));
        assertEquals("", normalizer.normalize("   "));
    }
}
