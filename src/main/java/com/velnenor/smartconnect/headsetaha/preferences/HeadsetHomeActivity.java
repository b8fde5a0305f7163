/*
 * Headset version of the home screen. Its info menu action opens HeadsetFirmwarePreferences
 * through an explicit intent.
 */
package com.velnenor.smartconnect.headsetaha.preferences;

import android.content.Intent;
import android.os.Bundle;

/**
 *
 *
 * HeadsetHomeActivity
 */
public class HeadsetHomeActivity extends HomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInfoButton() {
        startActivity(new Intent(this, HeadsetFirmwarePreferences.class));
    }
}
