package com.sonyericsson.extras.smartwirelessheadsetpro;

/**
 * The app's own Application on a phone where the host app is already installed: the host's part is
 * done before the app is created, as on a device.
 */
public class HostedLanceAha extends LanceAha {
    @Override
    public void onCreate() {
        // Installed before super.onCreate() so the app starts with the host app already in place,
        // as on a device.
        Host.installHostApp(this);
        super.onCreate();
    }
}
