/*
 * Shows the general settings for one extension, chosen by the "packageName" intent extra. It looks
 * the extension up through the engine's provider and keeps these settings in a private
 * shared-preferences file named after that package. It then trims and labels the screen from what
 * the extension reports: the custom-settings entry is removed when there is no configuration
 * activity, and the notification entry is removed when the notification API is not used.
 */
package com.velnenor.smartconnect.headsetaha.preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.preferences.BasePreferenceActivity;
import com.velnenor.smartconnect.headsetaha.R;

public class ExtensionPreferences extends BasePreferenceActivity {

    private Aea aea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String packageName = getIntent().getStringExtra("packageName");


        // Assumes the application object is an Aha; any other application class makes this cast
        // throw.
        AhaEngine ahaEngine = ((Aha)getApplication()).getAhaEngine();

        aea = ahaEngine.getAeaProvider().getAea(packageName);

        super.onCreate(savedInstanceState);

        PreferenceManager prefMgr = getPreferenceManager();
        // Set before addPreferencesFromResource, so the preferences loaded from XML read and write
        // the per-extension file rather than the default one.
        prefMgr.setSharedPreferencesName(packageName);
        prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.extension_general_preferences);

        // With a null Aea no entry is removed or relabelled; only a toast and a log line report
        // the failure.
        if (aea==null) {
            //Something went wrong when trying to load the extension
            Toast.makeText(getApplicationContext(), "Loading failed: Unknown extension", Toast.LENGTH_LONG).show();
            AhaLog.d("ExtensionPreferences: Aea is null");
        } else {

            //Set the title of the settings activity to the name of the extension
            setTitle(aea.getName());


            Preference enableExtensionPref = findPreference(getString(R.string.enable_aea_pref_key));
            enableExtensionPref.setTitle(aea.getName());

            Preference customPreferences = findPreference("extensionGeneralCustomSettingsPref");
            Preference notificationPreference = findPreference(getText(R.string.notify_pref_key));

            PreferenceScreen prefScreen = getPreferenceScreen();

            if (aea.getConfigurationActivity()==null) {
                //The extension doesn't require a custom preference menu
                prefScreen.removePreference(customPreferences);
            }

            if (!aea.usesNotificationApi()) {
                //The extensions doesn't use the notification API
                prefScreen.removePreference(notificationPreference);
            }

            if (customPreferences!=null) {
                // A null or empty configuration text keeps the title given in the XML.
                if (aea.getConfigurationText()!=null &&
                        aea.getConfigurationText().length()>0) {
                    customPreferences.setTitle(aea.getConfigurationText());
                }
                customPreferences.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    public boolean onPreferenceClick(Preference preference) {
                        //The title is clickable only if the preference of the extension exists.

                        try {
                            // A missing target activity is only logged. The click is still
                            // reported as handled by returning true.
                            startActivity(aea.getConfigurationActivityIntent());
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                });
            }
        }
    }


}
