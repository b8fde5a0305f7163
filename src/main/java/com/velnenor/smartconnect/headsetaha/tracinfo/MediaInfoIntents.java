/*
 * Maps media-player broadcast intents onto PlaybackInfo objects. The nested interfaces group
 * action names and extra keys by player family. parse compares an intent's action against them in
 * a fixed order and builds a fresh PlaybackInfo for the first match. It fills in the artist and
 * track, the audio id and, where the action carries it, the playing state. Any other action yields
 * null, so callers must check the result.
 */
package com.velnenor.smartconnect.headsetaha.tracinfo;

import android.content.Intent;

import com.sonyericsson.j2.AhaLog;

/**
 * Aggregation of intents related to media playback
 */
public class MediaInfoIntents {

    /**
     * Stored in mAudioId when the intent carries no usable id. parse also passes it as the default
     * value, which is how it detects a missing or wrongly typed long extra.
     */
    public static final int INVALID_AUDIO_ID = -1;
    public static final int INVALID_ALBUM_ID = -1;

    /**
     * Standard media playback intent interface.
     */
    public interface Generic {
        public static final String ACTION_META_CHANGED = "com.android.music.metachanged";
        public static final String ACTION_PLAY_STATE_CHANGED = "com.android.music.playstatechanged";
        public static final String ACTION_PLAYBACK_COMPLETE = "com.android.music.playbackcomplete";
        /**
         * Two keys can carry the playing flag: parse prefers EXTRA_IS_PLAYING and falls back to
         * EXTRA_PLAYING.
         */
        public static final String EXTRA_IS_PLAYING = "isplaying";
        public static final String EXTRA_ARTIST = "artist";
        public static final String EXTRA_TITLE = "track";
        /**
         * The id may arrive as a long or an int, so parse tries both types under this key.
         */
        public static final String EXTRA_ID = "id";
        public static final String EXTRA_PLAYING = "playing";
    }

    /**
     * HTC media playback intent interface.
     */
    public interface Htc {
        public static final String ACTION_META_CHANGED = "com.htc.music.metachanged";
        public static final String ACTION_PLAY_STATE_CHANGED = "com.htc.music.playstatechanged";
        public static final String ACTION_PLAYBACK_COMPLETE = "com.htc.music.playbackcomplete";
        public static final String EXTRA_IS_PLAYING = "isplaying";
        public static final String EXTRA_ARTIST = "artist";
        public static final String EXTRA_TITLE = "track";
        public static final String EXTRA_ID = "id";
    }

    /**
     * SEMC media playback intent interface.
     */
    public interface Semc {
        /**
         * None of these actions carries a playing extra; for started and paused, parse takes the
         * state from the action itself.
         */
        public static final String ACTION_PLAYBACK_STARTED = "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED";
        public static final String ACTION_PLAYBACK_PAUSED = "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED";
        public static final String ACTION_PLAYBACK_SKIPPED = "com.sonyericsson.music.playbackcontrol.ACTION_SKIPPED";
        public static final String ACTION_TRACK_PREPARED = "com.sonyericsson.music.TRACK_PREPARED";
        public static final String ACTION_TRACK_TO_BE_PREPARED = "com.sonyericsson.music.TRACK_TO_BE_PREPARED";
        public static final String ACTION_PLAYBACK_COMPLETE = "com.sonyericsson.music.TRACK_COMPLETED";
        /**
         * These keys differ from the Generic and Htc ones, so the Semc branches can't share their
         * extraction code.
         */
        public static final String EXTRA_ARTIST = "ARTIST_NAME";
        public static final String EXTRA_TITLE = "TRACK_NAME";
        public static final String EXTRA_ID = "TRACK_ID";
    }

    /**
     * Samsung media playback intent interface.
     */
    public interface Samsung {
        /**
         * parse has no branch for these actions, so an intent with one of them yields null.
         */
        public static final String ACTION_META_CHANGED = "musicPlayer.service.updateMediaInfo";
        public static final String ACTION_PLAY_STATE_CHANGED = "musicPlayer.service.updatePlayInfo";
        public static final String ACTION_PLAYBACK_COMPLETE = "musicPlayer.service.updatePlayComplete";
    }

    /**
     * Parse and create a PlaybackInfo from an intent.
     *
     * @param intent the intent.
     * @return a PlaybackInfo parsed from the intent or null.
     */
    public static PlaybackInfo parse(Intent intent) {
        // Stays null when no branch matches the action.
        PlaybackInfo pi = null;

        String action = intent.getAction();
        AhaLog.d("Parsing PlaybakInfo intent %s.", action);

        // Actions are checked in this order and only the first match is used; each branch creates
        // its own PlaybackInfo.
        if (Generic.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            pi = new PlaybackInfo();

            // hasExtra is checked first, because getBooleanExtra would return false for a missing
            // key and hide the fallback. With neither key present, mIsPlaying stays null, meaning
            // unknown.
            if (intent.hasExtra(Generic.EXTRA_IS_PLAYING)) {
                pi.mIsPlaying = intent.getBooleanExtra(Generic.EXTRA_IS_PLAYING, false);
            } else if (intent.hasExtra(Generic.EXTRA_PLAYING)) {
                pi.mIsPlaying = intent.getBooleanExtra(Generic.EXTRA_PLAYING, false);
            } else {
                AhaLog.d("Missing playing info");
            }

            pi.mArtist = intent.getStringExtra(Generic.EXTRA_ARTIST);
            pi.mTrack = intent.getStringExtra(Generic.EXTRA_TITLE);
            // Reading an int-typed extra as a long returns the default. For example, an int id of
            // 42 gives -1 here, and the int read below then yields 42. With no id at all, both
            // reads give -1.
            pi.mAudioId = intent.getLongExtra(Generic.EXTRA_ID, INVALID_AUDIO_ID);
            if (pi.mAudioId == INVALID_AUDIO_ID) {
                pi.mAudioId = intent.getIntExtra(Generic.EXTRA_ID, INVALID_AUDIO_ID);
            }
            AhaLog.d("audioId: " + pi.mAudioId);

        } else if (Generic.ACTION_META_CHANGED.equals(action)) {
            // A meta change reports only the track, so mIsPlaying is left null.
            pi = new PlaybackInfo();
            pi.mArtist = intent.getStringExtra(Generic.EXTRA_ARTIST);
            pi.mTrack = intent.getStringExtra(Generic.EXTRA_TITLE);
            pi.mAudioId = intent.getLongExtra(Generic.EXTRA_ID, INVALID_AUDIO_ID);
            if (pi.mAudioId == INVALID_AUDIO_ID) {
                pi.mAudioId = intent.getIntExtra(Generic.EXTRA_ID, INVALID_AUDIO_ID);
            }
        } else if (Htc.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            pi = new PlaybackInfo();
            // Unlike the Generic branch, a missing flag reads as false here rather than null.
            pi.mIsPlaying = intent.getBooleanExtra(Htc.EXTRA_IS_PLAYING, false);
            pi.mArtist = intent.getStringExtra(Htc.EXTRA_ARTIST);
            pi.mTrack = intent.getStringExtra(Htc.EXTRA_TITLE);
            // The id is read only as an int, so a long-typed id ends up as -1.
            pi.mAudioId = intent.getIntExtra(Htc.EXTRA_ID, INVALID_AUDIO_ID);
        } else if (Htc.ACTION_META_CHANGED.equals(action)) {
            pi = new PlaybackInfo();
            pi.mArtist = intent.getStringExtra(Htc.EXTRA_ARTIST);
            pi.mTrack = intent.getStringExtra(Htc.EXTRA_TITLE);
            pi.mAudioId = intent.getIntExtra(Htc.EXTRA_ID, INVALID_AUDIO_ID);
        } else if (Semc.ACTION_PLAYBACK_STARTED.equals(action)) {
            pi = new PlaybackInfo();
            // The started and paused actions set the state explicitly, because their intents carry
            // no flag.
            pi.mIsPlaying = true;
            pi.mArtist = intent.getStringExtra(Semc.EXTRA_ARTIST);
            pi.mTrack = intent.getStringExtra(Semc.EXTRA_TITLE);
            pi.mAudioId = intent.getIntExtra(Semc.EXTRA_ID, INVALID_AUDIO_ID);
        } else if (Semc.ACTION_PLAYBACK_PAUSED.equals(action)) {
            pi = new PlaybackInfo();
            pi.mIsPlaying = false;
            pi.mArtist = intent.getStringExtra(Semc.EXTRA_ARTIST);
            pi.mTrack = intent.getStringExtra(Semc.EXTRA_TITLE);
            pi.mAudioId = intent.getIntExtra(Semc.EXTRA_ID, INVALID_AUDIO_ID);
        } else if (Semc.ACTION_PLAYBACK_SKIPPED.equals(action)) {
            // Skipped, prepared and to-be-prepared leave mIsPlaying null, since these actions
            // don't say whether playback runs.
            pi = new PlaybackInfo();
            pi.mArtist = intent.getStringExtra(Semc.EXTRA_ARTIST);
            pi.mTrack = intent.getStringExtra(Semc.EXTRA_TITLE);
            pi.mAudioId = intent.getIntExtra(Semc.EXTRA_ID, INVALID_AUDIO_ID);
        } else if (Semc.ACTION_TRACK_PREPARED.equals(action)) {
            pi = new PlaybackInfo();
            pi.mArtist = intent.getStringExtra(Semc.EXTRA_ARTIST);
            pi.mTrack = intent.getStringExtra(Semc.EXTRA_TITLE);
            pi.mAudioId = intent.getIntExtra(Semc.EXTRA_ID, INVALID_AUDIO_ID);
        } else if (Semc.ACTION_TRACK_TO_BE_PREPARED.equals(action)) {
            pi = new PlaybackInfo();
            pi.mArtist = intent.getStringExtra(Semc.EXTRA_ARTIST);
            pi.mTrack = intent.getStringExtra(Semc.EXTRA_TITLE);
            pi.mAudioId = intent.getIntExtra(Semc.EXTRA_ID, INVALID_AUDIO_ID);
        }

        return pi;
    }
}
