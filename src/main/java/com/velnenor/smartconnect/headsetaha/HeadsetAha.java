/*
 * Application base for the headset host. In onCreate, the subclass supplies the LWM configuration,
 * the app registers with it, and the subclass's engine factory then builds the engine from that
 * same configuration, so the configuration must exist before either step. getLwmConfig and
 * getAhaEngine return those fields, which are null before onCreate runs. The class also supplies
 * fixed status icons and the intents for the preference screens.
 */
package com.velnenor.smartconnect.headsetaha;

import android.content.Intent;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.velnenor.smartconnect.headsetaha.preferences.ExtensionPreferences;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetHomeActivity;

public abstract class HeadsetAha extends Aha {
    private LwmAhaConfig config;
    private AhaEngine engine;

    @Override
    public void onCreate() {
        super.onCreate();
        config = createHeadsetLwmConfiguration();
        registerWithLwm(config);
        HeadsetEngineFactory engineFactory = createHeadsetEngineFactory();
        engine = engineFactory.createAhaEngine(this, config);
    }

    @Override
    public AhaEngine getAhaEngine() {
        return engine;
    }

    @Override
    public LwmAhaConfig getLwmConfig() {
        return config;
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.connected_icn;
    }

    @Override
    public int getFotaIconResourceId() {
        return R.drawable.downloading_icn;
    }

    @Override
    public int getDisconnectedIconResourceId() {
        return R.drawable.disconnected_icn;
    }

    @Override
    public Intent getExtensionPreferencesActivityIntent(String packageName) {
        // The extension's package name goes under the "packageName" extra, so ExtensionPreferences
        // knows which extension to show.
        return new Intent(getBaseContext(), ExtensionPreferences.class)
                .putExtra("packageName", packageName);
    }

    @Override
    public Intent getMainPreferencesActivityIntent() {
        return new Intent(getBaseContext(), HeadsetHomeActivity.class);
    }

    /**
     * Nothing is reset here, so the engine built in onCreate stays in use for the life of the app.
     */
    @Override
    public void resetEngine() {
        // N/A
    }

    protected abstract HeadsetEngineFactory createHeadsetEngineFactory();

    protected abstract LwmAhaConfig createHeadsetLwmConfiguration();
}
