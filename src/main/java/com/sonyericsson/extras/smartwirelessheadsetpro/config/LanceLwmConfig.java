package com.sonyericsson.extras.smartwirelessheadsetpro.config;

import com.sonyericsson.j2.config.DeviceConfig;
import com.sonyericsson.j2.config.DisplayConfig;
import com.sonyericsson.j2.config.HostAppConfig;
import com.sonyericsson.j2.config.InputConfig;
import com.sonyericsson.j2.config.LedConfig;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.config.SensorsConfig;
import com.velnenor.smartconnect.headsetaha.config.HeadsetDisplayConfig;
import com.velnenor.smartconnect.headsetaha.config.HeadsetInputConfig;
import com.velnenor.smartconnect.headsetaha.config.HeadsetLedConfig;
import com.velnenor.smartconnect.headsetaha.config.HeadsetSensorsConfig;

/**
 * The configuration of the Lance headset: this app as host app, the headset as device, and the
 * headset's display, LED, keys and (no) sensors.
 */
public class LanceLwmConfig implements LwmAhaConfig {

    private final HostAppConfig hostAppConfig;
    private final DeviceConfig deviceConfig;
    private final DisplayConfig displayConfig;
    private final LedConfig ledConfig;
    private final InputConfig inputConfig;
    private final SensorsConfig sensorsConfig;

    /**
     * @param deviceUid the device uid registered with the host app, an arbitrary string that
     *            tells devices apart.
     */
    public LanceLwmConfig(String deviceUid) {
        // Each part is created once here, and the getters always return the same instance.
        hostAppConfig = new LanceHostAppConfig();
        // deviceUid is passed through unchanged. It is the only input that differs between
        // configs.
        deviceConfig = new LanceDeviceConfig(deviceUid);
        // Display, LED, keys and sensors come from the Headset configs. Only the host app and
        // device parts are Lance classes.
        displayConfig = new HeadsetDisplayConfig();
        ledConfig = new HeadsetLedConfig();
        inputConfig = new HeadsetInputConfig();
        sensorsConfig = new HeadsetSensorsConfig();
    }

    @Override
    public HostAppConfig getHostAppConfig() {
        return hostAppConfig;
    }

    @Override
    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    @Override
    public DisplayConfig getDisplayConfig() {
        return displayConfig;
    }

    @Override
    public LedConfig getLedConfig() {
        return ledConfig;
    }

    @Override
    public InputConfig getInputConfig() {
        return inputConfig;
    }

    @Override
    public SensorsConfig getSensorConfig() {
        return sensorsConfig;
    }
}
