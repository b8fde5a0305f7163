package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.commands.Command;
import com.velnenor.smartconnect.headsetaha.tracinfo.MediaInfoIntents;
import com.velnenor.smartconnect.headsetaha.tracinfo.PlaybackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.headset.HeadsetStandin;

/**
 * The playing track's title and artist reach the headset, and the rules by which the players'
 * broadcasts are read.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private static String text(HeadsetStandin headset, int id) throws Exception {
        return ((HeadsetStandin.AppCommand) headset.waitFor(id, Host.TIMEOUT_MS, Host.PUMP))
                .getText();
    }

    @Test
    @Config(application = HostedLanceAha.class)
    public void trackReachesTheHeadsetWhileConnected() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));

        TrackInfoRun.play(aha, MediaInfoIntents.Generic.ACTION_META_CHANGED,
                MediaInfoIntents.Generic.EXTRA_TITLE, "Blue Train",
                MediaInfoIntents.Generic.EXTRA_ARTIST, "John Coltrane");
        assertEquals("Blue Train", text(headset, Command.COMMAND_MEDIA_INFO_SONG_TITLE));
        assertEquals("John Coltrane", text(headset, Command.COMMAND_MEDIA_INFO_ARTIST_NAME));

        headset.send(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.LanceStreamingMediaLevel.ordinal());
        assertEquals("Blue Train", text(headset, Command.COMMAND_MEDIA_INFO_SONG_TITLE));
        assertEquals("John Coltrane", text(headset, Command.COMMAND_MEDIA_INFO_ARTIST_NAME));

        TrackInfoRun.dropLink(aha, headset);
        TrackInfoRun.play(aha, MediaInfoIntents.Generic.ACTION_META_CHANGED,
                MediaInfoIntents.Generic.EXTRA_TITLE, "Naima",
                MediaInfoIntents.Generic.EXTRA_ARTIST, "John Coltrane");
        assertNull(headset.waitFor(Command.COMMAND_MEDIA_INFO_SONG_TITLE, 200, Host.PUMP));
    }

    @Test
    public void playStateComesFromTheExtraOrTheAction() {
        String generic = MediaInfoIntents.Generic.ACTION_PLAY_STATE_CHANGED;
        assertEquals(true, MediaInfoIntents.parse(
                new Intent(generic).putExtra("isplaying", true)).mIsPlaying);
        assertEquals(false, MediaInfoIntents.parse(
                new Intent(generic).putExtra("playing", false)).mIsPlaying);
        assertNull(MediaInfoIntents.parse(new Intent(generic)).mIsPlaying);
        assertEquals(false, MediaInfoIntents.parse(
                new Intent(MediaInfoIntents.Htc.ACTION_PLAY_STATE_CHANGED)).mIsPlaying);
        assertEquals(true, MediaInfoIntents.parse(
                new Intent(MediaInfoIntents.Semc.ACTION_PLAYBACK_STARTED)).mIsPlaying);
        assertEquals(false, MediaInfoIntents.parse(
                new Intent(MediaInfoIntents.Semc.ACTION_PLAYBACK_PAUSED)).mIsPlaying);
        assertNull(MediaInfoIntents.parse(
                new Intent(MediaInfoIntents.Semc.ACTION_PLAYBACK_SKIPPED)).mIsPlaying);
        assertNull(MediaInfoIntents.parse(
                new Intent(MediaInfoIntents.Generic.ACTION_META_CHANGED)).mIsPlaying);
    }

    @Test
    public void genericIdIsReadAsLongOrIntButHtcIdOnlyAsInt() {
        String generic = MediaInfoIntents.Generic.ACTION_META_CHANGED;
        String htc = MediaInfoIntents.Htc.ACTION_META_CHANGED;
        assertEquals(5L, MediaInfoIntents.parse(new Intent(generic).putExtra("id", 5L)).mAudioId);
        assertEquals(7L, MediaInfoIntents.parse(new Intent(generic).putExtra("id", 7)).mAudioId);
        assertEquals(MediaInfoIntents.INVALID_AUDIO_ID,
                MediaInfoIntents.parse(new Intent(generic)).mAudioId);
        assertEquals(7L, MediaInfoIntents.parse(new Intent(htc).putExtra("id", 7)).mAudioId);
        assertEquals(MediaInfoIntents.INVALID_AUDIO_ID,
                MediaInfoIntents.parse(new Intent(htc).putExtra("id", 5L)).mAudioId);
    }

    @Test
    public void eachFamilyReadsItsOwnExtrasAndOtherActionsGiveNothing() {
        PlaybackInfo semc = MediaInfoIntents.parse(
                new Intent(MediaInfoIntents.Semc.ACTION_TRACK_PREPARED)
                        .putExtra("TRACK_NAME", "Take Five").putExtra("track", "So What"));
        assertEquals("Take Five", semc.mTrack);
        assertNull(semc.mArtist);
        assertNull(MediaInfoIntents.parse(
                new Intent(MediaInfoIntents.Generic.ACTION_PLAYBACK_COMPLETE)
                        .putExtra("track", "So What")));
    }
}
