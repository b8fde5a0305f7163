package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.commands.Command;
import com.velnenor.smartconnect.headsetaha.tracinfo.MediaInfoIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.headset.HeadsetStandin;

/**
 * The playing track's title and artist reach the headset, read from each player family's
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedLanceAha.class)
public class TrackInfoTest {

    /**
     * Waits up to Host.TIMEOUT_MS for a command with this id and returns its text.
     */
    private static String text(HeadsetStandin headset, int id) throws Exception {
        return ((HeadsetStandin.AppCommand) headset.waitFor(id, Host.TIMEOUT_MS, Host.PUMP))
                .getText();
    }

    /** A music player broadcasts what it plays. */
    private static void play(Aha aha, Intent intent) {
        aha.sendBroadcast(intent);
        // Running Host.PUMP after the broadcast gives the app's receivers, and any work they post,
        // a chance to run before the test waits on the headset.
        Host.PUMP.run();
    }

    @Test
    public void eachPlayersTrackReachesTheHeadsetWhileConnected() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));

        play(aha, new Intent(MediaInfoIntents.Generic.ACTION_META_CHANGED)
                .putExtra(MediaInfoIntents.Generic.EXTRA_TITLE, "Blue Train")
                .putExtra(MediaInfoIntents.Generic.EXTRA_ARTIST, "John Coltrane"));
        assertEquals("Blue Train", text(headset, Command.COMMAND_MEDIA_INFO_SONG_TITLE));
        assertEquals("John Coltrane", text(headset, Command.COMMAND_MEDIA_INFO_ARTIST_NAME));

        // Reporting the streaming media level's ordinal as the level byte makes the app send the
        // current title and artist again, which the next two checks read.
        headset.send(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.LanceStreamingMediaLevel.ordinal());
        assertEquals("Blue Train", text(headset, Command.COMMAND_MEDIA_INFO_SONG_TITLE));
        assertEquals("John Coltrane", text(headset, Command.COMMAND_MEDIA_INFO_ARTIST_NAME));

        // A finished track sends nothing; each family reads its own extras only.
        play(aha, new Intent(MediaInfoIntents.Generic.ACTION_PLAYBACK_COMPLETE)
                .putExtra(MediaInfoIntents.Generic.EXTRA_TITLE, "So What"));
        play(aha, new Intent(MediaInfoIntents.Semc.ACTION_TRACK_PREPARED)
                .putExtra(MediaInfoIntents.Semc.EXTRA_TITLE, "Take Five")
                .putExtra(MediaInfoIntents.Generic.EXTRA_ARTIST, "Dave Brubeck"));
        // The next title is Take Five, so the completion broadcast sent none. The artist was put
        // under the generic key, which this family does not read, so it goes out as an empty
        // string rather than Dave Brubeck.
        assertEquals("Take Five", text(headset, Command.COMMAND_MEDIA_INFO_SONG_TITLE));
        assertEquals("", text(headset, Command.COMMAND_MEDIA_INFO_ARTIST_NAME));
    }
}
