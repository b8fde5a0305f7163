/*
 * Describes the headset key whose type is the full word "Previous" as an always-enabled key pad
 * entry. It is third in HeadsetInputConfig's list.
 */
package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.KeyPadConfig;

/**
 *
 * HeadsetPrevButtonInputConfig
 */
public class HeadsetPrevButtonInputConfig implements KeyPadConfig {

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#getType()
     */
    public String getType() {
        return "Previous";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#isEnabled()
     */
    public boolean isEnabled() {
        return true;
    }

}
