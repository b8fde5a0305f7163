package com.sonyericsson.j2;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.lwm.LwmAhaRegistratorImpl;
import com.sonyericsson.j2.lwm.LwmUpgradeController;

/**
 * The application: owns the engine and the configuration, and registers the accessory with the
 * host app.
 */
public abstract class Aha extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AhaLog.d("Aha created.");
    }

    /**
     * Registers the accessory with the host app if a compatible host app is installed; otherwise
     * asks the user to upgrade it.
     *
     * @param lwmAhaConfig the configuration to register.
     */
    protected void registerWithLwm(LwmAhaConfig lwmAhaConfig) {
        // Nothing is registered when no compatible host app is installed; the user is asked to
        // upgrade instead.
        LwmUpgradeController upgradeController = new LwmUpgradeController();
        if (upgradeController.isCompatibleLwmInstalled(this)) {
            boolean registered = new LwmAhaRegistratorImpl(getContentResolver())
                    .registerAha(lwmAhaConfig);
            // The result is only logged.
            AhaLog.d("Registered with LWM: %b.", registered);
        } else {
            upgradeController.showLwmUpgradeDialog(this);
        }
    }

    /**
     * @return the app's version name, or null if it can't be read.
     */
    public String getVersion() {
        try {
            // Flags 0 are enough, since only versionName is read.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AhaLog.d(e, "Failed reading the version name.");
            // Callers must handle null.
            return null;
        }
    }

    public abstract AhaEngine getAhaEngine();

    public abstract LwmAhaConfig getLwmConfig();

    /**
     * @return the status notification icon while connected.
     */
    public abstract int getIconResourceId();

    /**
     * @return the notification icon of firmware updates.
     */
    public abstract int getFotaIconResourceId();

    /**
     * @return the status notification icon while disconnected.
     */
    public abstract int getDisconnectedIconResourceId();

    /**
     * @param packageName the package of the extension to show the settings of.
     * @return an intent that opens the settings of that extension.
     */
    public abstract Intent getExtensionPreferencesActivityIntent(String packageName);

    /**
     * @return an intent that opens the app's main settings.
     */
    public abstract Intent getMainPreferencesActivityIntent();

    public abstract void resetEngine();
}
