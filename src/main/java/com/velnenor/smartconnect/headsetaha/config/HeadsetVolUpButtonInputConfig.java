/*
 * Describes the headset key typed "Volume up" as an always-enabled key pad entry.
 * HeadsetInputConfig adds it sixth, just before App.
 */
package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.KeyPadConfig;

/**
 *
 *
 * HeadsetVolUpButtonInputConfig
 */
public class HeadsetVolUpButtonInputConfig implements KeyPadConfig {

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#getType()
     */
    public String getType() {
        return "Volume up";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#isEnabled()
     */
    public boolean isEnabled() {
        return true;
        }

}
