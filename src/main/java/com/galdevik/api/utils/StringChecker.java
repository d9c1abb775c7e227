package com.galdevik.api.utils;

import java.util.regex.Pattern;

/**
 * Input checks by type code. Returns 0 when the text passes, 1 when it does not.
 */
public final class StringChecker {

    // 113: a mainland mobile number, 11 digits starting with 1
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static int check(int type, String text) {
        if (type == 113) {
            return text != null && MOBILE.matcher(text).matches() ? 0 : 1;
        }
        return 0;
    }
}
