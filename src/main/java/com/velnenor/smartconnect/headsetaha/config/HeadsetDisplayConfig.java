package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.DisplayConfig;

/**
 * Fixed display description for the headset: a 128 by 36 two-colour screen.
 */
public class HeadsetDisplayConfig implements DisplayConfig {

    public HeadsetDisplayConfig() {
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DisplayConfig#getDisplayWidth()
     */
    public int getDisplayWidth() {
        // Width and height are constants, so a 128 by 36 screen is 4608 pixels.
        return 128;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DisplayConfig#getDisplayHeight()
     */
    public int getDisplayHeight() {
        return 36;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DisplayConfig#getColors()
     */
    public int getColors() {
        // Two colours, so each pixel is either on or off.
        return 2;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DisplayConfig#getRefreshRate()
     */
    public int getRefreshRate() {
        // Fixed refresh rate; the value is handed on without any conversion here.
        return 20;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DisplayConfig#getLatency()
     */
    public int getLatency() {
        // Constant latency value reported for this display.
        return 1;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DisplayConfig#hasTapTouch()
     */
    public boolean hasTapTouch() {
        //Don't support this yet
        return false;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DisplayConfig#hasMotionTouch()
     */
    public boolean hasMotionTouch() {
        //Don't support this yet
        return false;
    }

}
