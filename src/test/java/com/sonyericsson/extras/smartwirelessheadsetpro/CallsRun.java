package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.commands.Command;
import com.velnenor.smartconnect.headsetaha.preferences.CallHandlingPreferences;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * Calls: the headset asks for the names of two callers, one in the phone's contacts and one not;
 * then the call-handling screen, opened from home, where call notification is turned off. Prints
 * what crosses the link and saves the screen under target/. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class CallsRun {

    static {
        ShadowLog.stream = System.out;
    }

    /**
     * Sends ContactInfoNameRequest (144) with the number, as the headset does on an incoming call.
     *
     * @return the app's ContactInfoNameResponse (145)
     */
    static HeadsetStandin.AppCommand askName(HeadsetStandin headset, String number)
            throws Exception {
        headset.send(Command.COMMAND_CONTACT_INFO_NAME_REQ,
                number.getBytes(StandardCharsets.UTF_8));
        return (HeadsetStandin.AppCommand) headset.waitFor(
                Command.COMMAND_CONTACT_INFO_NAME_RSP, Host.TIMEOUT_MS, Host.PUMP);
    }

    /**
     * Clicks a preference of the screen as a tap on its row does.
     */
    static void click(PreferenceActivity activity, Preference preference) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == preference) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        Host.PUMP.run();
        // Ends the checkbox's animation to its new state, so a screenshot shows that state.
        activity.getListView().jumpDrawablesToCurrentState();
    }

    /**
     * Opens the call-handling screen as home does when its entry is tapped.
     */
    static CallHandlingPreferences openCallHandling(Aha aha) {
        HeadsetHomeActivity home = Robolectric.buildActivity(HeadsetHomeActivity.class).setup()
                .get();
        PreferenceScreen screen = home.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (aha.getString(R.string.call_handling).equals(screen.getPreference(i).getTitle())) {
                click(home, screen.getPreference(i));
            }
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        System.out.println("Home started: " + started);
        return Robolectric.buildActivity(CallHandlingPreferences.class, started).setup().get();
    }

    /**
     * Waits for a preference command with the given preference id and value, past any others.
     *
     * @return the command, or null when none came within the timeout
     */
    static HeadsetStandin.AppCommand waitForPreference(HeadsetStandin headset, int preference,
            int value) throws Exception {
        HeadsetStandin.AppCommand command;
        do {
            command = (HeadsetStandin.AppCommand) headset.waitFor(Command.COMMAND_PREFERENCE,
                    Host.TIMEOUT_MS, Host.PUMP);
        } while (command != null
                && !Arrays.equals(new byte[] {(byte) preference, (byte) value}, command.getData()));
        return command;
    }

    static void printPreferences(HeadsetStandin headset, int from) throws Exception {
        List<Command> all = headset.receive();
        for (Command command : all.subList(from, all.size())) {
            if (command.getId() == Command.COMMAND_PREFERENCE) {
                byte[] data = ((HeadsetStandin.AppCommand) command).getData();
                System.out.println("app -> headset: " + command + " (preference " + data[0]
                        + ", value " + data[1] + ")");
            }
        }
    }

    @Test
    public void calls() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        System.out.println("Contacts stand-in: added "
                + Host.contacts.addContact("Alice Andersson", "+46 70 123 45 67"));
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));
        System.out.println("At the handshake:");
        printPreferences(headset, 0);

        for (String number : new String[] {"0701234567", "+46709999999"}) {
            System.out.println("headset -> app: ContactInfoNameRequest " + number);
            HeadsetStandin.AppCommand answer = askName(headset, number);
            System.out.println("app -> headset: " + answer + " name \"" + answer.getText() + "\"");
        }

        int seen = headset.receive().size();
        CallHandlingPreferences screen = openCallHandling(aha);
        CheckBoxPreference notify = (CheckBoxPreference) screen.findPreference(
                aha.getString(R.string.call_notify_pref_key));
        CheckBoxPreference hideName = (CheckBoxPreference) screen.findPreference(
                aha.getString(R.string.hide_name_pref_key));
        System.out.println("Opened: show incoming calls " + notify.isChecked()
                + ", hide caller name " + hideName.isChecked());
        Screenshots.save(screen, "calls-handling");
        waitForPreference(headset, 0, 2);
        System.out.println("Opening home and the screen stored their defaults:");
        printPreferences(headset, seen);

        seen = headset.receive().size();
        System.out.println("Tap: " + notify.getTitle());
        click(screen, notify);
        waitForPreference(headset, 0, 0);
        System.out.println("Show incoming calls " + notify.isChecked() + ", stored "
                + aha.getAhaEngine().getAhaSettings().isCallNotificationEnabled());
        Screenshots.save(screen, "calls-handling-notification-off");
        printPreferences(headset, seen);
    }
}
