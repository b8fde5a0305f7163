/*
 * Builds the headset's key list once, in the constructor, from seven fixed key descriptions, and
 * hands that same list out through getKeys.
 */
package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.InputConfig;
import com.sonyericsson.j2.config.KeyPadConfig;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *
 * HeadsetInputConfig
 */
public class HeadsetInputConfig implements InputConfig {

    List<KeyPadConfig> keys;

    public HeadsetInputConfig() {
        // A capacity of 0 only sizes the first backing array; the list still grows as the seven
        // keys are added.
        keys = new ArrayList<KeyPadConfig>(0);

        // The insertion order here, from Play to App, is the order in which getKeys yields the
        // keys.
        keys.add(new HeadsetPlayButtonInputConfig());
        keys.add(new HeadsetNextButtonInputConfig());
        keys.add(new HeadsetPrevButtonInputConfig());
        keys.add(new HeadsetCallButtonInputConfig());
        keys.add(new HeadsetVolDownButtonInputConfig());
        keys.add(new HeadsetVolUpButtonInputConfig());
        keys.add(new HeadsetAppButtonInputConfig());
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.InputConfig#getKeys()
     */
    public Iterable<KeyPadConfig> getKeys() {
        // Returns the field itself rather than a copy, so a caller's changes show up in later
        // calls.
        return keys;
    }

}
