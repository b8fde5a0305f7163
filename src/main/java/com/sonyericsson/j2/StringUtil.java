package com.sonyericsson.j2;

import java.util.Locale;

public class StringUtil {

    /**
     * Uses String.format(), with the exception that Locale is set to null
     */
    public static String format(String format, Object... params) {
        // A null Locale means no localization is applied, so digits and separators do not depend
        // on the device locale.
        return String.format((Locale) null, format, params);
    }

}
