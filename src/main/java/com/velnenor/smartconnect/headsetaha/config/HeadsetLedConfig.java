package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.LedConfig;

/**
 *  LedConfig for Headset, its led less ;P
 */
public class HeadsetLedConfig implements LedConfig {
    /**
     * LedConfig
     */
    public HeadsetLedConfig() {
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.LedConfig#getColors()
     */
    public int getColors() {
        // Zero colours, meaning the headset has no usable LED.
        return 0;
    }

}
