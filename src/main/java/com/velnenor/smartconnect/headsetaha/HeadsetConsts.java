package com.velnenor.smartconnect.headsetaha;

/**
 * Constants for the app
 */
public interface HeadsetConsts {

    /**
     *  The widget default width in pixels
     */
    public static final int WIDGET_WIDTH = 128;

    /**
     *  The widget default height in pixels
     */
    public static final int WIDGET_HEIGHT = 36;
}
