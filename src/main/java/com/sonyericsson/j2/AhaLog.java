/*
 * Writes debug messages under one log tag, formatting them only when arguments are given.
 */
package com.sonyericsson.j2;

import android.util.Log;

/**
 * Debug logging for the AHA, with String.format style messages.
 */
public final class AhaLog {
    private static final String TAG = "Aha";

    private AhaLog() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void d(Throwable throwable, String format, Object... args) {
        Log.d(TAG, format(format, args), throwable);
    }

    private static String format(String format, Object... args) {
        // Without arguments the text is logged as is, so a stray '%' cannot make String.format
        // throw.
        return args.length == 0 ? format : String.format(format, args);
    }
}
