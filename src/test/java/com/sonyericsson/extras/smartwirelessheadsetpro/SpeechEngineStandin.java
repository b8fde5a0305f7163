/*
 * Stand-in for the phone's speech engine (a text-to-speech service app), for tests. A Robolectric
 * shadow of TextToSpeech on top of ShadowTextToSpeech, which records what is spoken. Like a bound
 * engine it answers each new TextToSpeech with onInit(SUCCESS) on the main thread, unless that
 * instance was shut down first, and getLanguage() reports the installed voice that the last
 * accepted setLanguage() took on. install() puts the engine's service and voices on the phone.
 * Use with @Config(shadows = SpeechEngineStandin.class).
 */
package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@Implements(TextToSpeech.class)
public class SpeechEngineStandin extends ShadowTextToSpeech {
    public static final String PACKAGE_NAME = "standin.speech.engine";
    public static final String LABEL = "Stand-in speech engine";

    /** The voices the engine has installed. */
    public static final Locale[] VOICES = {
            Locale.UK, Locale.US, Locale.GERMANY, Locale.FRANCE
    };

    /**
     * null until a setLanguage is accepted; after that it is one of VOICES, or null if no voice of
     * that language exists.
     */
    private Locale voiceInUse;

    /**
     * Installs the engine: its service answers the TTS service intent, and its voices are there.
     */
    public static void install(Context context) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = PACKAGE_NAME;
        service.name = PACKAGE_NAME + ".EngineService";
        service.nonLocalizedLabel = LABEL;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = PACKAGE_NAME;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = service;
        // Resolving the TTS service intent is what makes the app see an installed engine.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), resolveInfo);
        for (Locale voice : VOICES) {
            // Makes ShadowTextToSpeech accept setLanguage for these locales; other locales are
            // refused.
            addLanguageAvailability(voice);
        }
    }

    @Implementation
    @Override
    protected int initTts() {
        // Runs once the TextToSpeech is built (ShadowTextToSpeech learns its listener only then).
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when it is made, so an instance shut down in
                // between gets no onInit.
                if (!isShutdown()) {
                    getOnInitListener().onInit(TextToSpeech.SUCCESS);
                }
            }
        });
        return TextToSpeech.SUCCESS;
    }

    /**
     * An accepted language switches to the installed voice of that language and country, or else
     * to the first voice of that language. A refused one leaves the voice as it was.
     */
    @Implementation
    @Override
    protected int setLanguage(Locale locale) {
        int result = super.setLanguage(locale);
        // Every accepted result (LANG_AVAILABLE, LANG_COUNTRY_AVAILABLE,
        // LANG_COUNTRY_VAR_AVAILABLE) is zero or more; refusals are negative.
        if (result >= TextToSpeech.LANG_AVAILABLE) {
            Locale closest = null;
            for (Locale voice : VOICES) {
                if (voice.getLanguage().equals(locale.getLanguage())) {
                    if (voice.getCountry().equals(locale.getCountry())) {
                        closest = voice;
                        break;
                    }
                    // Keeps the first same-language voice as a fallback: de_AT finds no exact
                    // match and takes de_DE.
                    if (closest == null) {
                        closest = voice;
                    }
                }
            }
            voiceInUse = closest;
        }
        return result;
    }

    @Implementation
    protected Locale getLanguage() {
        return voiceInUse;
    }
}
