package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.speech.tts.TextToSpeech;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.TtsChangeEvent;
import com.velnenor.smartconnect.headsetaha.HeadsetEngine;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetHomeActivity;
import com.velnenor.smartconnect.headsetaha.preferences.TtsPreferences;
import com.velnenor.smartconnect.headsetaha.tts.TtsCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * Speech: an event read out when it reaches the headset's notification level (and not once speech
 * is off), and the speech settings screen opened from home. Not part of the plain test run; run
 * with -Dtest=SpeechRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class, shadows = SpeechEngineStandin.class)
public class SpeechRun {

    static {
        ShadowLog.stream = System.out;
    }

    private int printed;

    /** Prints the commands the app has sent since the last call; text answers as text. */
    private void printCommands(HeadsetStandin headset) throws Exception {
        List<Command> all = headset.receive();
        for (; printed < all.size(); printed++) {
            HeadsetStandin.AppCommand command = (HeadsetStandin.AppCommand) all.get(printed);
            System.out.println("app -> headset: " + command
                    + (command.getId() == 102 ? " TEXT=\"" + command.getText() + "\"" : ""));
        }
    }

    private void send(HeadsetStandin headset, int id, byte... data) throws Exception {
        System.out.println("headset -> app: " + headset.send(id, data));
        for (int i = 0; i < 20; i++) {
            Host.PUMP.run();
            Thread.sleep(10);
        }
        printCommands(headset);
    }

    private static void printSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech shadow = Shadow.extract(tts);
        System.out.println("Spoken (TextToSpeech shadow): " + shadow.getSpokenTextList()
                + (shadow.isShutdown() ? ", engine shut down" : ", engine running"));
    }

    @Test
    public void eventSpoken() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetEngine engine = (HeadsetEngine) aha.getAhaEngine();
        System.out.println("Speech controller: "
                + engine.getTtsController().getClass().getSimpleName());
        System.out.println("Speech on (as set on the settings screen earlier)");
        HeadsetStandin headset = SpeechTest.connectWithSpeechOn(aha);
        printCommands(headset);

        SpeechTest.addExtensionWithEvent(aha, "Alice", "Lunch", "See you at noon.");
        StartRun.printTable(aha, "extensions", Registration.Extension.URI);
        StartRun.printTable(aha, "registration", Registration.ApiRegistration.URI);
        StartRun.printTable(aha, "source", Notification.Source.URI);
        StartRun.printTable(aha, "event", Notification.Event.URI);
        headset.waitFor(96, SpeechTest.WAIT_MS, Host.PUMP);
        printCommands(headset);

        System.out.println("-- speech on, headset is the audio sink");
        send(headset, Command.COMMAND_LEVEL_NOTIFICATION, (byte) 5);
        send(headset, 89, (byte) TtsChangeEvent.EVENT_TTS_A2DP_SRC_ACTIVATED);
        send(headset, 108, (byte) 0);
        printSpoken();
        send(headset, 101);
        printSpoken();
        send(headset, Command.COMMAND_LEVEL_NOTIFICATION, (byte) 1);
        printSpoken();

        System.out.println("-- the headset turns speech off");
        send(headset, 89, (byte) TtsChangeEvent.EVENT_TTS_PREF_CHANGED);
        System.out.println("Speech on: " + engine.getAhaSettings().isTtsEnabled());
        send(headset, Command.COMMAND_LEVEL_NOTIFICATION, (byte) 5);
        send(headset, 89, (byte) TtsChangeEvent.EVENT_TTS_A2DP_SRC_ACTIVATED);
        send(headset, 108, (byte) 0);
        send(headset, 101);
        printSpoken();
    }

    @Test
    public void settingsScreen() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetStandin headset = SpeechTest.connectWithSpeechOn(aha);
        printCommands(headset);

        HeadsetHomeActivity home = Robolectric.buildActivity(HeadsetHomeActivity.class)
                .setup().get();
        home.getListView().performItemClick(null, SpeechTest.HOME_SPEECH_ENTRY,
                SpeechTest.HOME_SPEECH_ENTRY);
        Intent open = shadowOf(home).getNextStartedActivity();
        System.out.println("Home opens " + open.getComponent().getClassName());
        TtsPreferences screen = Robolectric.buildActivity(TtsPreferences.class, open)
                .setup().get();
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        System.out.println("Speech screen starts " + check.getComponent().getClassName());
        Robolectric.buildActivity(TtsCreator.class, check).setup();
        shadowOf(screen).receiveResult(check, Activity.RESULT_CANCELED, null);
        ListPreference languages = SpeechTest.waitForLanguages(screen);
        System.out.println("Languages listed:");
        for (int i = 0; i < languages.getEntries().length; i++) {
            System.out.println("  " + languages.getEntryValues()[i] + ": "
                    + languages.getEntries()[i].toString().replace("\n", " / "));
        }
        System.out.println("Selected: " + languages.getValue());
        Screenshots.save(screen, "speech-settings");

        System.out.println("-- the user switches speech off");
        screen.getListView().performItemClick(null, 0, 0);
        headset.waitFor(89, SpeechTest.WAIT_MS, Host.PUMP);
        printCommands(headset);
        CheckBoxPreference on = (CheckBoxPreference) screen.findPreference(
                screen.getString(R.string.enable_tts_pref_key));
        System.out.println("Switch checked: " + on.isChecked() + ", speech on: "
                + ((HeadsetEngine) aha.getAhaEngine()).getAhaSettings().isTtsEnabled());
        // The list is bound again on the next frame, and the checkbox then animates to its new
        // state; the picture shows where it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.getWindow().getDecorView().jumpDrawablesToCurrentState();
        Screenshots.save(screen, "speech-settings-off");
    }

}
