/*
 * Stand-in for the extension utility library (outside code that no registry serves): its debug
 * logger, with only the members this project's code calls.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.util.Log;

/**
 * Debug logging for extensions, under a tag the extension may set.
 */
public final class Dbg {

    private static String sLogTag = "Extension";

    private Dbg() {
    }

    /**
     * Set the tag that later log lines are written under.
     *
     * @param tag The log tag.
     */
    public static void setLogTag(String tag) {
        sLogTag = tag;
    }

    /**
     * Log a debug message.
     *
     * @param message The message.
     */
    public static void d(String message) {
        Log.d(sLogTag, message);
    }

    /**
     * Log a warning.
     *
     * @param message The message.
     */
    public static void w(String message) {
        Log.w(sLogTag, message);
    }
}
