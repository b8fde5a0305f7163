package com.sonyericsson.extras.smartwirelessheadsetpro.config;

import com.sonyericsson.j2.config.DeviceConfig;
import com.velnenor.smartconnect.headsetaha.HeadsetConsts;

/**
 * The headset as the host app's device.
 */
public class LanceDeviceConfig implements DeviceConfig {

    private final String uid;

    /**
     * @param uid an arbitrary string that tells devices apart.
     */
    public LanceDeviceConfig(String uid) {
        // The uid is the only value that differs between instances. Every other getter returns the
        // same value for every headset.
        this.uid = uid;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#getUid()
     */
    public String getUid() {
        return uid;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#getType()
     */
    public String getType() {
        // The accessory type, AHA.
        return "AHA";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#getSubType()
     */
    public String getSubType() {
        return "Headset";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#getModel()
     */
    public String getModel() {
        // Fixed for every instance, like the vendor and the type.
        return "Lance";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#getVendor()
     */
    public String getVendor() {
        return "Velnenor";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#getMarketingName()
     */
    public String getMarketingName() {
        // Also the prefix that AhaService looks for in the names of bonded devices.
        return "Headset";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#getFirmwareVersion()
     */
    public String getFirmwareVersion() {
        // Not known before the headset connects; AccessoryState gets it then.
        return "";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#hasVibrator()
     */
    public boolean hasVibrator() {
        // Vibrate requests are forwarded to the headset (ControlVibrateReceiver).
        return true;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#getWidgetWidth()
     */
    public int getWidgetWidth() {
        // Taken from HeadsetConsts rather than fixed here, so it follows the headset's widget
        // size.
        return HeadsetConsts.WIDGET_WIDTH;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.DeviceConfig#getWidgetHeight()
     */
    public int getWidgetHeight() {
        return HeadsetConsts.WIDGET_HEIGHT;
    }

}
