/*
 * Formats a time against the current day, so recent messages show only the clock and older ones
 * more of the date.
 */
package com.bramebex.gridsplus.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times as chat lists show them.
 */
public class DateUtils {

    /**
     * Today "HH:mm", yesterday "昨天 HH:mm", earlier this year "MM-dd HH:mm", else "yyyy-MM-dd".
     */
    public static String formatRelativeTime(Date date) {
        return formatRelativeTime(date, Calendar.getInstance());
    }

    /**
     * Takes now as an argument, so the result depends only on the two values passed.
     */
    static String formatRelativeTime(Date date, Calendar now) {
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Any time from today's midnight on, later days included, shows only "HH:mm".
        if (!c.before(today)) {
            return new SimpleDateFormat("HH:mm").format(date);
        } else if (!c.before(yesterday)) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        } else if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        }
        return formatDate(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
