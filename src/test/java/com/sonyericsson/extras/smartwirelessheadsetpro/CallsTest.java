package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.preference.CheckBoxPreference;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.commands.Command;
import com.velnenor.smartconnect.headsetaha.preferences.CallHandlingPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * The caller's name for the headset, and the call-handling switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedLanceAha.class)
public class CallsTest {

    /**
     * Sends ContactInfoNameRequest (144) with the number, as the headset does on an incoming call.
     *
     * @return the app's ContactInfoNameResponse (145)
     */
    private static HeadsetStandin.AppCommand askName(HeadsetStandin headset, String number)
            throws Exception {
        // The headset sends the number as UTF-8 bytes, with no length and no terminator.
        headset.send(Command.COMMAND_CONTACT_INFO_NAME_REQ,
                number.getBytes(StandardCharsets.UTF_8));
        return (HeadsetStandin.AppCommand) headset.waitFor(
                Command.COMMAND_CONTACT_INFO_NAME_RSP, Host.TIMEOUT_MS, Host.PUMP);
    }

    /**
     * Waits for a preference command with the given preference id and value, past any others.
     *
     * @return the command, or null when none came within the timeout
     */
    private static HeadsetStandin.AppCommand waitForPreference(HeadsetStandin headset,
            int preference, int value) throws Exception {
        // Preference commands with other payloads are skipped. A null from waitFor ends the loop
        // and is returned to mean the timeout passed.
        HeadsetStandin.AppCommand command;
        do {
            command = (HeadsetStandin.AppCommand) headset.waitFor(Command.COMMAND_PREFERENCE,
                    Host.TIMEOUT_MS, Host.PUMP);
        } while (command != null
                && !Arrays.equals(new byte[] {(byte) preference, (byte) value}, command.getData()));
        return command;
    }

    @Test
    public void headsetGetsTheCallersNameOrEmptyForAnUnknownNumber() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Host.contacts.addContact("Alice Andersson", "+46 70 123 45 67");
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));

        // The contact is stored with country code and spaces, and the request has a leading zero
        // instead. The two must match as one number.
        assertEquals("Alice Andersson", askName(headset, "0701234567").getText());
        // An unknown number still gets a response, with empty text.
        assertEquals("", askName(headset, "+46709999999").getText());
    }

    @Test
    public void turningCallNotificationOffSendsPreferenceZeroOff() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));
        // By default the name is hidden: preference 0 is 2 from the handshake on.
        assertEquals(List.of(List.of(0, 2)), ExtensionsTest.takePreferences(headset, 1));
        // setup() takes the screen through create, start and resume, which is when it stores its
        // defaults.
        CallHandlingPreferences screen = Robolectric.buildActivity(CallHandlingPreferences.class)
                .setup().get();
        CheckBoxPreference notify = (CheckBoxPreference) screen.findPreference(
                aha.getString(R.string.call_notify_pref_key));

        ExtensionsTest.tap(screen, notify);
        // Past the preference 0 sent when the screen stored its defaults.
        assertNotNull(waitForPreference(headset, 0, 0));
        // The engine's own setting follows the checkbox, not only the command sent to the headset.
        assertFalse(aha.getAhaEngine().getAhaSettings().isCallNotificationEnabled());
    }
}
