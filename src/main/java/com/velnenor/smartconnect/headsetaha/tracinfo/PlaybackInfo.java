package com.velnenor.smartconnect.headsetaha.tracinfo;

/**
 * Holds interesting properties of a media player track.
 */
public class PlaybackInfo {

    public String mArtist = null;
    public String mTrack = null;
    public long mAudioId;
    /**
     * Boxed so null can mean "play state unknown", as distinct from false.
     */
    public Boolean mIsPlaying;

}
