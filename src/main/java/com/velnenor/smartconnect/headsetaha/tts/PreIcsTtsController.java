/*
 * Drives text-to-speech with the platform's default engine only. createEngine replaces any
 * existing engine and marks initialization as in progress. onInit then applies the language, hooks
 * up the completion listener and notifies listeners, or shuts down on failure. When the TTS
 * language setting changes, the observer reapplies the language to the running engine without
 * rebuilding it, but only after init has finished.
 */
package com.velnenor.smartconnect.headsetaha.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;

public class PreIcsTtsController extends TtsController implements TextToSpeech.OnInitListener {

    public PreIcsTtsController(AhaSettings ahaSettings, Context context) {
        super(ahaSettings, context);

        mAhaSettings.addObserver(new AhaSettings.AhaSettingsObserver() {
            // Only language changes matter to this controller, so the other settings callbacks are
            // empty.
            @Override
            public void onTtsEnabledChanged() {
            }

            @Override
            public void onTtsLanguageChanged() {
                if (PreIcsTtsController.this.isInitialized()) {
                    setTtsLanguage();
                }
            }

            @Override
            public void onHideNameChanged() {
            }

            @Override
            public void onShowAeaInNewEventFlowChanged(String packageName) {
            }

            @Override
            public void onCallNotificationChanged() {
            }

            @Override
            public void onWidgetEnabledDisabled(String packageName) {
            }

            @Override
            public void onAeaEnabledDisabled(String packageName) {
            }
        });
    }

    @Override
    public synchronized void createEngine() {
        // The previous instance is released before it is replaced.
        if (mTts != null) {
            mTts.shutdown();
        }
        mIsInitializing = true;
        // Unlike IcsAndBeyondTtsController, no engine package is passed, so the saved engine
        // setting has no effect here.
        mTts = new TextToSpeech(mContext, this);
        super.createEngine();
    }

    @Override
    public synchronized void onInit(int status) {
        // A null mTts means the controller was shut down before init finished, so the result is
        // ignored. An engine that failed to start is shut down, so the next speak creates another.
        if (mTts != null && status != TextToSpeech.SUCCESS) {
            AhaLog.d("TTS engine failed to initialize.");
            shutdown();
        } else if (mTts != null) {
            AhaLog.d("TTS engine initialized.");
            // The language and listener are set before the flag is cleared and listeners are
            // notified, so a notified listener finds the engine ready to speak.
            setTtsLanguage();
            mTts.setOnUtteranceCompletedListener(utteranceCompletedListener);
            mIsInitializing = false;
            notifyTtsEngineInitialized();
        } else {
            AhaLog.d("TTS engine initialized, but was already shutdown.");
        }
    }
}
