package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import com.sonyericsson.j2.Aha;
import com.velnenor.smartconnect.headsetaha.preferences.CallHandlingPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * The caller's name for the headset, and the call-handling switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedLanceAha.class)
public class CallsTest {

    @Test
    public void headsetGetsTheCallersNameOrEmptyForAnUnknownNumber() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Host.contacts.addContact("Alice Andersson", "+46 70 123 45 67");
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));

        assertEquals("Alice Andersson", CallsRun.askName(headset, "0701234567").getText());
        assertEquals("", CallsRun.askName(headset, "+46709999999").getText());
    }

    @Test
    public void turningCallNotificationOffSendsPreferenceZeroOff() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));
        // By default the name is hidden: preference 0 is 2 from the handshake on.
        assertEquals(List.of(List.of(0, 2)), ExtensionsTest.takePreferences(headset, 1));
        CallHandlingPreferences screen = Robolectric.buildActivity(CallHandlingPreferences.class)
                .setup().get();
        CheckBoxPreference notify = (CheckBoxPreference) screen.findPreference(
                aha.getString(R.string.call_notify_pref_key));
        assertTrue(notify.isChecked());
        assertTrue(((CheckBoxPreference) screen.findPreference(
                aha.getString(R.string.hide_name_pref_key))).isChecked());

        CallsRun.click(screen, notify);
        // Past the preference 0 sent when the screen stored its defaults.
        assertNotNull(CallsRun.waitForPreference(headset, 0, 0));
        assertFalse(aha.getAhaEngine().getAhaSettings().isCallNotificationEnabled());
    }
}
