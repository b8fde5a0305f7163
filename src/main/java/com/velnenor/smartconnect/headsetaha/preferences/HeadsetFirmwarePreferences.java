/*
 * Extends the firmware settings screen with one extra entry. After the base screen is built, it
 * appends a preference whose click opens a dialog showing the general accessory information text.
 */
package com.velnenor.smartconnect.headsetaha.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.sonyericsson.j2.preferences.FirmwarePreferences;
import com.velnenor.smartconnect.headsetaha.R;

public class HeadsetFirmwarePreferences extends FirmwarePreferences {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preference pref = new Preference(this);
        pref.setTitle(R.string.general_accessory_info_title);
        pref.setSummary(R.string.general_accessory_info_summary);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDialog(R.string.general_accessory_info_title, R.string.general_accessory_info);
                return true;
            }
        });
        // Added after super.onCreate, so it follows the entries that the base class built.
        getPreferenceScreen().addPreference(pref);
    }

}
