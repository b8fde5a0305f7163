package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.KeyPadConfig;

/**
 *
 * HeadsetVolDownButtonInputConfig controls to desc of the button
 */
public class HeadsetVolDownButtonInputConfig implements KeyPadConfig {

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#getType()
     */
    public String getType() {
        // The type string contains a space; callers matching on it have to use it exactly.
        return "Volume down";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#isEnabled()
     */
    public boolean isEnabled() {
        // Always enabled.
        return true;
    }

}
