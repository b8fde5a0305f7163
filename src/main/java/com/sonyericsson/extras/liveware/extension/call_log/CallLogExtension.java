package com.sonyericsson.extras.liveware.extension.call_log;

/**
 * Constants of the Call Log extension.
 */
public class CallLogExtension {

    public static final String EXTENSION_KEY = "com.sonyericsson.extras.liveware.extension.call_log.key";
    public static final String LOG_TAG = "CallLogExtension";

    /** Index in DISPLAY_SIZES for Headset PRO size. */
    public static final int DISPLAY_SIZE_HEADSET_PRO = 0;
    /** Index for width in DISPLAY_SIZES. */
    public static final int DISPLAY_WIDTH_INDEX = 0;
    /** Index for height in DISPLAY_SIZES. */
    public static final int DISPLAY_HEIGHT_INDEX = 1;

    /** Supported screen sizes for Call Log. */
    public static final int[][] DISPLAY_SIZES = new int[][] {
        {128, 36}
    };
}
