/*
 * Tests a string against a phone or e-mail pattern by a full match; null never passes.
 */
package com.bramebex.gridsplus.utils;

import java.util.regex.Pattern;

public class FormValidator {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Mainland mobile number: 11 digits starting with 13–19.
     */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
