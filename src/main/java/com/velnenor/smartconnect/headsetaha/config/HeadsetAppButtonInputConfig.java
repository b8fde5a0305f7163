/*
 * Describes the headset's "App" key as a key pad entry that is always enabled. HeadsetInputConfig
 * adds it last of its seven keys.
 */
package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.KeyPadConfig;

/**
 *
 *
 * HeadsetAppButtonInputConfig
 */
public class HeadsetAppButtonInputConfig implements KeyPadConfig {

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#getType()
     */
    public String getType() {
        return "App";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#isEnabled()
     */
    public boolean isEnabled() {
        return true;
    }

}
