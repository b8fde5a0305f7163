/*
 * Shows a settings screen built from the call_handling_preferences XML resource, loaded after the
 * base activity has been created.
 */
package com.velnenor.smartconnect.headsetaha.preferences;

import android.os.Bundle;

import com.sonyericsson.j2.preferences.BasePreferenceActivity;
import com.velnenor.smartconnect.headsetaha.R;

public class CallHandlingPreferences extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.call_handling_preferences);
    }

}
