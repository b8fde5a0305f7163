/*
 * Describes the headset's "Play" key as an always-enabled key pad entry. HeadsetInputConfig adds
 * it first, so getKeys yields it first.
 */
package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.KeyPadConfig;

/**
 *
 * HeadsetPlayButtonInputConfig
 */
public class HeadsetPlayButtonInputConfig implements KeyPadConfig {

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#getType()
     */
    public String getType() {
        return "Play";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.KeyPadConfig#isEnabled()
     */
    public boolean isEnabled() {
        return true;
    }
}
