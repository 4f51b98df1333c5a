/*
 * Numbers the weeks of a calendar year, with weeks starting on Monday and counted from the week
 * holding January 1st.
 */
package com.bramebex.gridsplus.utils;

import java.util.Calendar;
import java.util.Date;

public class WeekUtils {

    /**
     * Week number within the date's own calendar year: weeks start on Monday and week 1 is the one
     * holding January 1st. Callers key reports by calendar year + this number, so late-December days
     * count on (week 53 or 54) instead of wrapping to week 1 of the next year.
     */
    public static int getWeekOfYear(Date date) {
        // The default time zone of the device decides which day, and so which week, a moment falls
        // on.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
        // Moving the same Calendar to January 1st of the date's year lets its weekday be read.
        c.set(Calendar.DAY_OF_YEAR, 1);
        // days from the Monday on or before January 1st to January 1st
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Example: January 1st on a Wednesday (DAY_OF_WEEK 4) gives offset 2, and Monday January
        // 6th, day 6, gives (5 + 2) / 7 + 1 = week 2.
        return (dayOfYear - 1 + offset) / 7 + 1;
    }
}
