/*
 * Activity that gets the app's TTS engine created, checking for voice data first only when the
 * controller is a PreIcsTtsController. For that controller it launches the platform's data-check
 * activity. On success it creates the engine. On failure it shuts the controller down, turns TTS
 * off in settings, and either launches the data installer or finishes with RESULT_DISABLED_TTS.
 * Any other controller gets createEngine() at once, and the activity closes.
 */
package com.velnenor.smartconnect.headsetaha.tts;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.speech.tts.TextToSpeech;

import com.sonyericsson.j2.AhaLog;
import com.velnenor.smartconnect.headsetaha.HeadsetAha;
import com.velnenor.smartconnect.headsetaha.HeadsetEngine;

import java.util.ArrayList;

public class TtsCreator extends PreferenceActivity {
    /**
     * Result code returned when voice data is missing and installing it was not requested.
     */
    public static final int RESULT_DISABLED_TTS = 2;

    private static final int INSTALL_TTS_DATA_REQUEST_CODE = 0;

    private final int CHECK_TTS_CODE = 1;

    public static final String EXTRA_AVAILABLE_VOICES = "availableVoices";

    /**
     * Boolean extra. When true, missing voice data opens the installer instead of finishing at
     * once.
     */
    public static final String EXTRA_INSTALL_DATA_IF_MISSING = "InstallData";

    private boolean mInstallDataIfMissing;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeadsetAha aha = (HeadsetAha)getApplicationContext();
        HeadsetEngine ahaEngine = (HeadsetEngine)aha.getAhaEngine();
        TtsController ttsController = ahaEngine.getTtsController();
        if (ttsController instanceof PreIcsTtsController) {
            mInstallDataIfMissing = getIntent().getBooleanExtra(
                    EXTRA_INSTALL_DATA_IF_MISSING, false);

            AhaLog.d("Checking if TTS Data is installed...");
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // The answer arrives in onActivityResult() under CHECK_TTS_CODE.
            startActivityForResult(intent, CHECK_TTS_CODE);
        } else {
            // Pre-icecream is the only case where we need to be started by a
            // result. Otherwise we can create the engine immediately.
            AhaLog.d("ICS or beyond. Just creating the TTS engine.");
            ttsController.createEngine();
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        HeadsetAha aha = (HeadsetAha)getApplicationContext();
        HeadsetEngine ahaEngine = (HeadsetEngine)aha.getAhaEngine();
        if (requestCode == CHECK_TTS_CODE) {
            // Voice counts as available if the check listed at least one voice. With a null intent
            // or an empty list, the result code alone decides.
            boolean isVoiceAvailable = false;
            if (data != null) {
                ArrayList<String> availableVoices = data
                        .getStringArrayListExtra(EXTRA_AVAILABLE_VOICES);
                if (availableVoices == null || availableVoices.size() <= 0) {
                    isVoiceAvailable = false;
                } else {
                    isVoiceAvailable = true;
                }
            }

            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS || isVoiceAvailable) {
                AhaLog.d("TTS Data already installed.");
                ahaEngine.getTtsController().createEngine();
                finish();
            } else {
                AhaLog.d("TTS Data not installed. Updating setting.");
                ahaEngine.getTtsController().shutdown();
                ahaEngine.getAhaSettings().enableTts(false);
                if (mInstallDataIfMissing) {
                    AhaLog.d("Starting TTS Data install activity.");
                    ahaEngine.registerTtsDataInstalledReceiver();

                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivityForResult(installIntent, INSTALL_TTS_DATA_REQUEST_CODE);
                } else {
                    setResult(RESULT_DISABLED_TTS);
                    finish();
                }
            }
        } else if (requestCode == INSTALL_TTS_DATA_REQUEST_CODE) {
            // Returning from the installer only closes this activity. No engine is created on this
            // path.
            finish();
        }
    }
}
