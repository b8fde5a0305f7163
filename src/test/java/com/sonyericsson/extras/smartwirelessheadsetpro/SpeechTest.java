/*
 * Tests the speech side of the app: events read aloud on the headset's notification level, speech
 * commands exchanged with the headset, the speech settings screen and the TtsController used on
 * its own. The speech engine is SpeechEngineStandin, a TextToSpeech shadow that posts onInit to
 * the main looper, so the tests run Host.PUMP after anything that creates an engine. Host-app rows
 * for an extension and its event are written straight into the content providers, and what was
 * spoken is read back from the newest TextToSpeech instance's shadow. Headset traffic goes through
 * HeadsetStandin, and each test waits for the app's answer before it asserts.
 */
package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.TtsChangeEvent;
import com.velnenor.smartconnect.headsetaha.HeadsetEngine;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetHomeActivity;
import com.velnenor.smartconnect.headsetaha.preferences.TtsPreferences;
import com.velnenor.smartconnect.headsetaha.tts.PreIcsTtsController;
import com.velnenor.smartconnect.headsetaha.tts.TtsController;
import com.velnenor.smartconnect.headsetaha.tts.TtsCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.headset.HeadsetStandin;

/**
 * Speech: events read out on the headset's notification level, and the speech settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedLanceAha.class, shadows = SpeechEngineStandin.class)
public class SpeechTest {

    static final String EXTENSION = "com.example.messages";

    /**
     * Cap of every wait (polls end as soon as the answer is there); the first test of a run loads
     * and instruments most classes and can take longer than Host.TIMEOUT_MS.
     */
    static final long WAIT_MS = 30000;

    /** Position of the speech entry on the home screen (home.xml). */
    static final int HOME_SPEECH_ENTRY = 3;

    /**
     * The host app's rows for an extension that has posted one unread event: extension, its API
     * registration for this app, its source (userId = package name) and the event.
     */
    static void addExtensionWithEvent(Aha aha, String sender, String title, String message) {
        // Registers the extension for this app's package, so the app takes up the source and event
        // rows written after it.
        Host.addExtension(aha, EXTENSION, "Messages", null, null, 1, aha.getPackageName(), 0);
        long source = EventRows.insertSource(aha, EXTENSION, "Messages", null);
        ContentValues speech = new ContentValues();
        speech.put("textToSpeech", "Message from");
        // The source's textToSpeech value is the phrase spoken before the sender; with sender
        // Alice the first spoken text is "Message from Alice. ".
        aha.getContentResolver().update(
                ContentUris.withAppendedId(Notification.Source.URI, source), speech, null, null);
        EventRows.insertEvent(aha, source, title, message, sender, System.currentTimeMillis());
        // The app reads the tables a moment after they change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Speech on, the engine installed, and the headset connected (the handshake's TtsChangeEvent,
     * speech on, taken).
     */
    static HeadsetStandin connectWithSpeechOn(Aha aha) throws Exception {
        // The engine is installed before speech is switched on and before the handshake, so the
        // app finds an engine as soon as it connects.
        SpeechEngineStandin.install(aha);
        ((HeadsetEngine) aha.getAhaEngine()).getAhaSettings().enableTts(true);
        HeadsetStandin headset = Host.pairHeadset(aha);
        Host.startService(aha);
        assertTrue(headset.handshake(3, aha.getString(R.string.bundled_firmware_app_version),
                WAIT_MS, Host.PUMP));
        // After the handshake the app sends command 89, and its data {3} is checked as the
        // speech-on state that connectWithSpeechOn relies on.
        Command change = headset.waitFor(89, WAIT_MS, Host.PUMP);
        assertArrayEquals(new byte[] {3}, ((HeadsetStandin.AppCommand) change).getData());
        return headset;
    }

    /**
     * The headset enters its notification level and waits for the app's Ack; the speech engine
     * the app starts there answers within the same turn of the main loop.
     */
    static void enterNotificationLevel(HeadsetStandin headset) throws Exception {
        headset.send(Command.COMMAND_LEVEL_NOTIFICATION, (byte) 5);
        assertNotNull(headset.waitFor(Command.COMMAND_ACK, WAIT_MS, Host.PUMP));
        Host.PUMP.run();
    }

    /** What the newest TextToSpeech has spoken. */
    static List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Returns an empty list when no TextToSpeech has been made yet, so tests can assert
        // "nothing spoken" without a null check.
        return tts == null ? List.of()
                : ((ShadowTextToSpeech) Shadow.extract(tts)).getSpokenTextList();
    }

    /**
     * The headset selects the first event and asks for its text; returns once the app has
     * answered, so any speech it starts has been asked for.
     */
    static void selectFirstEventAndReadIt(HeadsetStandin headset) throws Exception {
        // Command 108 with byte 0 selects the first event, 101 asks for its text, and waiting for
        // 102 makes sure the app has handled the request.
        headset.send(108, (byte) 0);
        headset.send(101);
        assertNotNull(headset.waitFor(102, WAIT_MS, Host.PUMP));
    }

    /**
     * Opens the speech screen from home, as the user does, and runs the voice-data check
     * (TtsCreator) that the screen starts.
     */
    static TtsPreferences openSpeechScreen() {
        HeadsetHomeActivity home = Robolectric.buildActivity(HeadsetHomeActivity.class)
                .setup().get();
        // Clicking the speech entry only records the start intent, so the speech screen is built
        // from that recorded intent.
        home.getListView().performItemClick(null, HOME_SPEECH_ENTRY, HOME_SPEECH_ENTRY);
        Intent open = shadowOf(home).getNextStartedActivity();
        TtsPreferences screen = Robolectric.buildActivity(TtsPreferences.class, open).setup().get();
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The screen starts a voice-data check for a result; the check activity is run, and then
        // RESULT_CANCELED is delivered back to the screen, so the screen continues past its check.
        Robolectric.buildActivity(TtsCreator.class, check).setup();
        shadowOf(screen).receiveResult(check, Activity.RESULT_CANCELED, null);
        return screen;
    }

    /** Waits until the screen's language list holds the engine's languages. */
    static ListPreference waitForLanguages(TtsPreferences screen) throws Exception {
        ListPreference list = (ListPreference) screen.findPreference(
                screen.getString(R.string.language_speech_engine_pref));
        long end = System.currentTimeMillis() + WAIT_MS;
        // The language list fills in on another thread, so the test polls until it has as many
        // entries as VOICES (4) or WAIT_MS runs out.
        while (list.getEntries().length < SpeechEngineStandin.VOICES.length
                && System.currentTimeMillis() < end) {
            Host.PUMP.run();
            Thread.sleep(10);
        }
        return list;
    }

    /** The app's speech controller with the engine installed, started and answered. */
    static TtsController startedController(Aha aha) {
        SpeechEngineStandin.install(aha);
        TtsController controller = ((HeadsetEngine) aha.getAhaEngine()).getTtsController();
        controller.createEngine();
        Host.PUMP.run();
        // createEngine only starts the engine; the pump delivers the posted onInit, after which
        // the controller must be initialized and no longer initializing.
        assertTrue(controller.isInitialized() && !controller.isInitializing());
        return controller;
    }

    @Test
    public void eventOnTheNotificationLevelIsSpokenWhenTheHeadsetIsTheAudioSink() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetStandin headset = connectWithSpeechOn(aha);
        addExtensionWithEvent(aha, "Alice", "Lunch", "See you at noon.");
        // Command 96 from the app shows it has taken up the new event before the headset enters
        // the notification level.
        assertNotNull(headset.waitFor(96, WAIT_MS, Host.PUMP));

        enterNotificationLevel(headset);
        // The speech is expected only after this flag is sent; the next test checks that nothing
        // is spoken without it.
        headset.send(89, (byte) TtsChangeEvent.EVENT_TTS_A2DP_SRC_ACTIVATED);
        selectFirstEventAndReadIt(headset);

        assertEquals(List.of("Message from Alice. ", "Lunch. See you at noon."), spoken());
    }

    @Test
    public void nothingIsSpokenWithoutTheAudioSinkFlagOrWithSpeechOff() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetStandin headset = connectWithSpeechOn(aha);
        addExtensionWithEvent(aha, "Alice", "Lunch", "See you at noon.");
        assertNotNull(headset.waitFor(96, WAIT_MS, Host.PUMP));
        enterNotificationLevel(headset);

        // Without the audio-sink flag the app still answers the read request but speaks nothing.
        selectFirstEventAndReadIt(headset);
        assertTrue(spoken().isEmpty());

        // Sent by the headset, the preference change is echoed back with data {4}, the same value
        // the settings switch sends when it turns speech off, and after it even the audio-sink
        // flag brings no speech.
        headset.send(89, (byte) TtsChangeEvent.EVENT_TTS_PREF_CHANGED);
        Command echo = headset.waitFor(89, WAIT_MS, Host.PUMP);
        assertArrayEquals(new byte[] {4}, ((HeadsetStandin.AppCommand) echo).getData());
        headset.send(89, (byte) TtsChangeEvent.EVENT_TTS_A2DP_SRC_ACTIVATED);
        selectFirstEventAndReadIt(headset);
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void speechScreenListsTheLanguagesAndItsSwitchSendsTtsChangeEvent() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetStandin headset = connectWithSpeechOn(aha);

        TtsPreferences screen = openSpeechScreen();
        ListPreference languages = waitForLanguages(screen);
        // The expected order is en_GB, en_US, fr_FR, de_DE, while VOICES lists Germany before
        // France, so the order comes from the app and not from the engine.
        assertEquals("[en_GB, en_US, fr_FR, de_DE]", Arrays.toString(languages.getEntryValues()));

        // Item 0 of the screen is the speech switch; turning it off sends the headset data {4} and
        // clears both the setting and the checkbox.
        screen.getListView().performItemClick(null, 0, 0);
        Command change = headset.waitFor(89, WAIT_MS, Host.PUMP);
        assertArrayEquals(new byte[] {4}, ((HeadsetStandin.AppCommand) change).getData());
        assertFalse(((HeadsetEngine) aha.getAhaEngine()).getAhaSettings().isTtsEnabled());
        assertFalse(((CheckBoxPreference) screen.findPreference(
                screen.getString(R.string.enable_tts_pref_key))).isChecked());

        // Leaving the screen drops its settings observer.
        List<?> observers = ReflectionHelpers.getField(
                ((HeadsetEngine) aha.getAhaEngine()).getAhaSettings(), "settingsObservers");
        int whileOpen = observers.size();
        // onDestroy is called through reflection, and the observer list must shrink by exactly
        // one.
        ReflectionHelpers.callInstanceMethod(screen, "onDestroy");
        assertEquals(whileOpen - 1, observers.size());
    }

    @Test
    public void languagePickedBeforeTheLanguageScanRestartsTheEngineInThatLanguage() {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        startedController(aha);

        // The language is written straight into the preferences before any language scan has run;
        // the pump lets the controller react and restart the engine.
        PreferenceManager.getDefaultSharedPreferences(aha).edit()
                .putString(aha.getString(R.string.language_speech_engine_pref), "fr_FR").commit();
        Host.PUMP.run();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(((ShadowTextToSpeech) Shadow.extract(tts)).isShutdown());
        assertEquals(Locale.FRANCE, tts.getLanguage());
    }

    @Test
    public void anEngineThatFailsToStartIsShutDownAndSpeaksNothing() {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        SpeechEngineStandin.install(aha);
        // A PreIcsTtsController is built directly here, and speak is called before its engine has
        // answered, so the text waits for an onInit that ends in failure.
        TtsController controller = new PreIcsTtsController(
                ((HeadsetEngine) aha.getAhaEngine()).getAhaSettings(), aha);
        controller.setIsA2dpSource(true);
        controller.speak(1, "Hello");

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ((ShadowTextToSpeech) Shadow.extract(tts)).getOnInitListener().onInit(TextToSpeech.ERROR);
        Host.PUMP.run();
        assertFalse(controller.isInitialized());
        assertFalse(controller.isInitializing());
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void textsQueuedBehindEachOtherGiveTheUsersVolumesBack() {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        TtsController controller = startedController(aha);
        AudioManager audio = (AudioManager) aha.getSystemService(Context.AUDIO_SERVICE);
        // Music volume 7 and system volume 3 are the user's levels that must come back after
        // speaking.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0);

        controller.setIsA2dpSource(true);
        controller.speak(1, "Message from Alice. ");
        controller.speak(1, "Lunch. See you at noon.");
        // While speaking, the music stream is lowered to 1; after the pump finishes both queued
        // texts it is back to 7 and the system stream is back to 3.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Host.PUMP.run();
        assertEquals(List.of("Message from Alice. ", "Lunch. See you at noon."), spoken());
        assertFalse(controller.isSpeaking());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
    }

    /**
     * The speech screen asks for the languages twice (its spinner and a rotation); the headset
     * then enters its notification level, which makes a new engine.
     */
    @Test
    public void theLanguageScanRunsOnceAndAnEngineMadeAfterItStarts() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        TtsController controller = startedController(aha);

        // Both calls return null while the scan is running, as the screen's spinner and a rotation
        // would ask; the thread count below checks that only one scan was started.
        assertEquals(null, controller.getInstalledLanguages());
        assertEquals(null, controller.getInstalledLanguages());
        // Scan threads are recognised by their class name and by their outer-instance field
        // pointing at this controller, so scans from other controllers are not counted.
        long scans = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getSimpleName().equals("FetchAllLanguagesThread")
                        && ReflectionHelpers.getField(t, "this$0") == controller)
                .count();
        assertEquals(1, scans);
        Host.await(() -> controller.getInstalledLanguages() != null);
        assertEquals(SpeechEngineStandin.VOICES.length,
                controller.getInstalledLanguages().size());
        // The engine the scan leaves behind speaks, and gives the volumes back.
        AudioManager audio = (AudioManager) aha.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        controller.setIsA2dpSource(true);
        controller.speak(1, "Hello");
        Host.PUMP.run();
        assertEquals(List.of("Hello"), spoken());
        assertFalse(controller.isSpeaking());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A second createEngine after the scan must again initialize cleanly once the pump runs
        // the posted onInit.
        controller.createEngine();
        Host.PUMP.run();
        assertTrue(controller.isInitialized());
        assertFalse(controller.isInitializing());
    }
}
