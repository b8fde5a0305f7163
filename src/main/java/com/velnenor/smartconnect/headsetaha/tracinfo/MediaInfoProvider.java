package com.velnenor.smartconnect.headsetaha.tracinfo;

import android.content.Context;
import android.content.IntentFilter;

import com.sonyericsson.j2.connection.ConnectionController;

/**
 * Listens to the media players' broadcasts while the accessory is connected and keeps the last
 * track info; the receiver sends each new title and artist to the accessory.
 */
public class MediaInfoProvider {

    private final Context mContext;
    private final MediaIntentReceiver mMediaIntentReceiver;
    /**
     * Unregistering a receiver that is not registered throws, so this flag makes both calls safe
     * to repeat.
     */
    private boolean mIsRegistered;

    public MediaInfoProvider(Context context, ConnectionController connController) {
        mContext = context;
        mMediaIntentReceiver = new MediaIntentReceiver(connController);
    }

    /**
     * Registers the receiver for the media actions that MediaInfoIntents.parse handles, unless it
     * is registered.
     */
    public void registerReceiver() {
        // Registering only once keeps a single unregisterReceiver call enough to remove the
        // receiver.
        if (!mIsRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(MediaInfoIntents.Generic.ACTION_META_CHANGED);
            filter.addAction(MediaInfoIntents.Generic.ACTION_PLAY_STATE_CHANGED);
            filter.addAction(MediaInfoIntents.Htc.ACTION_META_CHANGED);
            filter.addAction(MediaInfoIntents.Htc.ACTION_PLAY_STATE_CHANGED);
            filter.addAction(MediaInfoIntents.Semc.ACTION_PLAYBACK_STARTED);
            filter.addAction(MediaInfoIntents.Semc.ACTION_PLAYBACK_PAUSED);
            filter.addAction(MediaInfoIntents.Semc.ACTION_PLAYBACK_SKIPPED);
            filter.addAction(MediaInfoIntents.Semc.ACTION_TRACK_PREPARED);
            filter.addAction(MediaInfoIntents.Semc.ACTION_TRACK_TO_BE_PREPARED);
            mContext.registerReceiver(mMediaIntentReceiver, filter);
            // Set only after registration returns, so a failed registration leaves the flag false.
            mIsRegistered = true;
        }
    }

    /**
     * Unregisters the receiver; does nothing if it is not registered.
     */
    public void unregisterReceiver() {
        if (mIsRegistered) {
            mContext.unregisterReceiver(mMediaIntentReceiver);
            mIsRegistered = false;
        }
    }

    /**
     * @return the last track info received, or null if none was received yet.
     */
    public PlaybackInfo getCurrentPlaybackInfo() {
        // Unregistering does not touch this, so the last info is still returned afterwards.
        return mMediaIntentReceiver.getCurrentPlaybackInfo();
    }
}
