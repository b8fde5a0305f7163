/*
 * Opens settings screens as activities through Robolectric and checks that the preferences the
 * code looks up by key exist. Each is cast to the type the code uses, so a wrong type fails with
 * ClassCastException. The home screen test also requires every top-level link to resolve to an
 * installed activity. The extensions screen is checked for the removed search entry, and the
 * per-extension screen is opened for a package name the phone does not know.
 */
package com.sonyericsson.j2.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.robolectric.RuntimeEnvironment;

import com.velnenor.smartconnect.headsetaha.preferences.ExtensionPreferences;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetExtensions;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens each settings screen and checks that the preferences the code looks up are there, of the
 * type it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

    private static <T extends Activity> T open(Class<T> c) {
        // setup() takes the activity through create, start and resume, so preferences added in any
        // of these steps are present.
        return Robolectric.buildActivity(c).setup().get();
    }

    private static Preference find(PreferenceActivity a, int keyResId) {
        // Keys are string resources, so the key text is read from the activity first; a key that
        // is not on the screen gives null.
        return a.findPreference(a.getString(keyResId));
    }

    @Test
    public void homeLinksToTheScreensNothingElseStarts() {
        HeadsetHomeActivity a = open(HeadsetHomeActivity.class);
        CheckBoxPreference newEvents =
                (CheckBoxPreference) find(a, com.sonyericsson.j2.R.string.new_events_enabled_pref_key);
        assertTrue(newEvents.isChecked());
        int links = 0;
        // Only direct children of the root screen are counted; links inside nested categories or
        // screens are not.
        for (int i = 0; i < a.getPreferenceScreen().getPreferenceCount(); i++) {
            Intent intent = a.getPreferenceScreen().getPreference(i).getIntent();
            if (intent != null) {
                // resolveActivity returns null when no activity known to the package manager
                // matches, which fails the check.
                assertNotNull(intent.resolveActivity(a.getPackageManager()));
                links++;
            }
        }
        // Exactly three top-level entries carry an intent.
        assertEquals(3, links);
    }

    @Test
    public void extensionsScreenBuildsItsList() {
        HeadsetExtensions a = open(HeadsetExtensions.class);
        // No app store on the test phone, so the search entry is removed.
        assertEquals(null, find(a, com.sonyericsson.j2.R.string.search_for_apps_pref_key));
    }

    @Test
    public void extensionPreferencesOpenForUnknownPackage() {
        // The extension is named by the packageName extra; this one matches no package.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExtensionPreferences.class);
        i.putExtra("packageName", "no.such.pkg");
        ExtensionPreferences a = Robolectric.buildActivity(ExtensionPreferences.class, i).setup().get();
        // The cast fails the test if the enable key names a preference of another type.
        assertNotNull((CheckBoxPreference) find(a, com.sonyericsson.j2.R.string.enable_aea_pref_key));
        assertNotNull(a.findPreference("extensionGeneralCustomSettingsPref"));
        assertNotNull(find(a, com.sonyericsson.j2.R.string.notify_pref_key));
    }
}
