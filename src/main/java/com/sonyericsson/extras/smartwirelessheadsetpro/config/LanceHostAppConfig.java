package com.sonyericsson.extras.smartwirelessheadsetpro.config;

import com.sonyericsson.j2.config.HostAppConfig;

/**
 * This app as the host app of the headset: its package, and the extension APIs it serves.
 */
public class LanceHostAppConfig implements HostAppConfig {

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.HostAppConfig#getAhaPackageName()
     */
    public String getAhaPackageName() {
        // This app's package; the host app finds the registration by it.
        return "com.sonyericsson.extras.smartwirelessheadsetpro";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.HostAppConfig#getVersion()
     */
    public String getVersion() {
        // The versionName in the manifest.
        return "1.0";
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.HostAppConfig#getIconWidth()
     */
    public int getIconWidth() {
        // App level icons are scaled to fit 18 by 18 (HeadsetImageFactory).
        return 18;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.HostAppConfig#getIconHeight()
     */
    public int getIconHeight() {
        // Square icons: the same as getIconWidth.
        return 18;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.HostAppConfig#usesNotificationApiVersion()
     */
    public int usesNotificationApiVersion() {
        // Notifications and controls are served at version 1. The widget and sensor APIs are off
        // (0).
        return 1;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.HostAppConfig#usesWidgetApiVersion()
     */
    public int usesWidgetApiVersion() {
        // 0: no widget API, the headset shows no widget images (HeadsetImageFactory).
        return 0;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.HostAppConfig#usesControlApiVersion()
     */
    public int usesControlApiVersion() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.HostAppConfig#usesSensorApiVersion()
     */
    public int usesSensorApiVersion() {
        // 0: no sensor API, the headset has no sensors (HeadsetSensorsConfig).
        return 0;
    }

}
