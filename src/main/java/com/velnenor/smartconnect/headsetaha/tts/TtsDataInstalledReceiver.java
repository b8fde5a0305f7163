/*
 * Waits for the platform broadcast that TTS data has finished installing, then creates the engine
 * through the TtsController. register() starts listening together with a 15-minute timeout on a
 * Handler. Whichever comes first, the broadcast in onReceive() or the timeout in run(), calls
 * unregister(). That removes the receiver and cancels the pending timeout, so neither fires again.
 */
package com.velnenor.smartconnect.headsetaha.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.sonyericsson.j2.AhaLog;

public class TtsDataInstalledReceiver extends BroadcastReceiver implements Runnable {
    /**
     * 15 × 60 × 1000 = 900,000 ms, logged as 15 minutes.
     */
    private final int MAX_MILLISECONDS_WAITING_FOR_TTS_INSTALLATION = 
            15 * 60 * 1000;

    private final TtsController mTtsController;

    private final Context mContext;

    private final Handler mHandler;

    private boolean mIsRegistered;

    public TtsDataInstalledReceiver(final Context context,
            final TtsController ttsController) {
        mContext = context;
        mTtsController = ttsController;
        // The Handler binds to the looper of the constructing thread, so construction must happen
        // on a thread that has one, such as the main thread.
        mHandler = new Handler();
    }

    public void register() {
        mIsRegistered = true;
        startTerminationTimer();
        mContext.registerReceiver(this, new IntentFilter(
                TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED));
        AhaLog.d("TtsDataInstalledReceiver registered.");
    }

    public void unregister() {
        mContext.unregisterReceiver(this);
        stopTerminationTimer();
        mIsRegistered = false;
        AhaLog.d("TtsDataInstalledReceiver unregistered.");
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A missing extra yields -1, which is not SUCCESS and counts as a failure.
        int res = intent.getIntExtra(TextToSpeech.Engine.EXTRA_TTS_DATA_INSTALLED, -1);

        if (res == TextToSpeech.SUCCESS) {
            AhaLog.d("TTS Data installed.");
            mTtsController.createEngine();
        } else {
            AhaLog.d("TTS Data installation failed.");
        }

        // Any broadcast, success or failure, ends listening.
        unregister();
    }

    private void startTerminationTimer() {
        mHandler.postDelayed(this, MAX_MILLISECONDS_WAITING_FOR_TTS_INSTALLATION);
    }

    public void stopTerminationTimer() {
        mHandler.removeCallbacks(this);
    }
    @Override
    public void run() {
        AhaLog.d("No TTS installation has been detected for %d minutes, unregistering listener.",
                MAX_MILLISECONDS_WAITING_FOR_TTS_INSTALLATION / 60 / 1000);
        unregister();
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }
}
