/*
 * Receives media broadcasts, turns them into PlaybackInfo through MediaInfoIntents.parse and keeps
 * the latest one. Each recognized intent also pushes the song title and the artist name to the AHA
 * command sender.
 */
package com.velnenor.smartconnect.headsetaha.tracinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.commands.MediaInfoArtistName;
import com.sonyericsson.j2.commands.MediaInfoSongTitle;

public class MediaIntentReceiver extends BroadcastReceiver {

    private AhaCommandSender mAhaCommandSender;
    private PlaybackInfo mCurrentPlaybackInfo;

    public MediaIntentReceiver(AhaCommandSender ahaCommandSender) {
        mAhaCommandSender = ahaCommandSender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Mount and boot broadcasts carry no track data and are only logged.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
                || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AhaLog.d("[%s] New media mounted.", getClass().getSimpleName());
            return;
        }
        PlaybackInfo pi = MediaInfoIntents.parse(intent);
        if (pi != null) {
            // An unrecognized intent leaves the stored info unchanged.
            mCurrentPlaybackInfo = pi;
            /* Send updated info to AHA. Both title and artist is always sent. */
            mAhaCommandSender.sendCommand(new MediaInfoSongTitle(mCurrentPlaybackInfo.mTrack));
            // Title and artist are sent as parsed, so a missing extra is passed on as null.
            mAhaCommandSender.sendCommand(new MediaInfoArtistName(mCurrentPlaybackInfo.mArtist));
        }
    }

    /**
     * Null until the first recognized intent arrives.
     */
    public PlaybackInfo getCurrentPlaybackInfo(){
        return mCurrentPlaybackInfo;
    }

}
