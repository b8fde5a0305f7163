/*
 * Describes the headset's "Next" key as a key pad entry that is always enabled. HeadsetInputConfig
 * lists it second, right after Play.
 */
package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.KeyPadConfig;

/**
 *
 * HeadsetNextButtonInputConfig
 */
public class HeadsetNextButtonInputConfig implements KeyPadConfig {

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#getType()
     */
    public String getType() {
        return "Next";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#isEnabled()
     */
    public boolean isEnabled() {
        return true;
    }

}
