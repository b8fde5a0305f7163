/*
 * Plugs Lance-specific pieces into the shared HeadsetAha base class: an LWM configuration and an
 * engine factory, each returned by an overridden factory method.
 */
package com.sonyericsson.extras.smartwirelessheadsetpro;

import com.sonyericsson.extras.smartwirelessheadsetpro.config.LanceLwmConfig;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.velnenor.smartconnect.headsetaha.HeadsetAha;
import com.velnenor.smartconnect.headsetaha.HeadsetEngineFactory;

/**
 * Headset AHA for the Lance accessory.
 */
public class LanceAha extends HeadsetAha {
    @Override
    protected LwmAhaConfig createHeadsetLwmConfiguration() {
        // Builds a new configuration object on every call, and passes the "1" argument through
        // unchanged.
        return new LanceLwmConfig("1");
    }

    @Override
    protected HeadsetEngineFactory createHeadsetEngineFactory() {
        // The returned factory supplies the Lance Bluetooth UUIDs and the firmware setup.
        return new LanceHeadsetEngineFactory();
    }
}
