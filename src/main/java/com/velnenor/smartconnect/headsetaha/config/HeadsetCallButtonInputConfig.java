package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.KeyPadConfig;

/**
 *
 *
 * HeadsetCallButtonInputConfig setup the desc of the button
 */
public class HeadsetCallButtonInputConfig implements KeyPadConfig {

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#getType()
     */
    public String getType() {
        // Identifies the call key; each headset key returns its own type string.
        return "Call";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#isEnabled()
     */
    public boolean isEnabled() {
        // Always enabled; nothing here ever turns this key off.
        return true;
    }

}
