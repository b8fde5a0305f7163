package com.sonyericsson.extras.smartwirelessheadsetpro;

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
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * Track info: with the headset connected, a track-change broadcast of each player family that
 * MediaInfoIntents parses reaches the headset as title and artist; entering the streaming-media
 * level sends them again; after the link drops a broadcast sends nothing. Not part of the plain
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedLanceAha.class)
public class TrackInfoRun {

    static {
        ShadowLog.stream = System.out;
    }

    /**
     * The headset goes away, and the app sees the link drop.
     */
    static void dropLink(Aha aha, HeadsetStandin headset) throws Exception {
        headset.hangUp();
        long end = System.currentTimeMillis() + Host.TIMEOUT_MS;
        while (aha.getAhaEngine().getConnectionController().isConnected()
                && System.currentTimeMillis() < end) {
            Host.PUMP.run();
            Thread.sleep(10);
        }
    }

    /**
     * Broadcasts a track change as a music player does.
     */
    static void play(Aha aha, String action, String titleExtra, String title, String artistExtra,
            String artist) {
        Intent intent = new Intent(action).putExtra(titleExtra, title)
                .putExtra(artistExtra, artist);
        System.out.println("player broadcast: " + action + " " + intent.getExtras());
        aha.sendBroadcast(intent);
        Host.PUMP.run();
    }

    /**
     * Prints the commands the app has sent after the first {@code from}, with their text.
     *
     * @return the number of commands received so far
     */
    static int printFrom(HeadsetStandin headset, int from) throws Exception {
        List<Command> all = headset.receive();
        for (Command command : all.subList(from, all.size())) {
            boolean text = command.getId() == Command.COMMAND_MEDIA_INFO_SONG_TITLE
                    || command.getId() == Command.COMMAND_MEDIA_INFO_ARTIST_NAME;
            System.out.println("app -> headset: " + command + (text
                    ? " \"" + ((HeadsetStandin.AppCommand) command).getText() + "\"" : ""));
        }
        return all.size();
    }

    @Test
    public void trackInfo() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));
        int seen = headset.receive().size();

        play(aha, MediaInfoIntents.Generic.ACTION_META_CHANGED,
                MediaInfoIntents.Generic.EXTRA_TITLE, "Blue Train",
                MediaInfoIntents.Generic.EXTRA_ARTIST, "John Coltrane");
        headset.waitFor(Command.COMMAND_MEDIA_INFO_ARTIST_NAME, Host.TIMEOUT_MS, Host.PUMP);
        seen = printFrom(headset, seen);
        play(aha, MediaInfoIntents.Htc.ACTION_META_CHANGED,
                MediaInfoIntents.Htc.EXTRA_TITLE, "So What",
                MediaInfoIntents.Htc.EXTRA_ARTIST, "Miles Davis");
        headset.waitFor(Command.COMMAND_MEDIA_INFO_ARTIST_NAME, Host.TIMEOUT_MS, Host.PUMP);
        seen = printFrom(headset, seen);
        // The SEMC player has no metachanged action: a new track comes as "track started".
        play(aha, MediaInfoIntents.Semc.ACTION_PLAYBACK_STARTED,
                MediaInfoIntents.Semc.EXTRA_TITLE, "Take Five",
                MediaInfoIntents.Semc.EXTRA_ARTIST, "Dave Brubeck");
        headset.waitFor(Command.COMMAND_MEDIA_INFO_ARTIST_NAME, Host.TIMEOUT_MS, Host.PUMP);
        seen = printFrom(headset, seen);

        System.out.println("headset -> app: " + headset.send(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.LanceStreamingMediaLevel.ordinal()));
        headset.waitFor(Command.COMMAND_MEDIA_INFO_ARTIST_NAME, Host.TIMEOUT_MS, Host.PUMP);
        headset.waitFor(Command.COMMAND_ACK, Host.TIMEOUT_MS, Host.PUMP);
        seen = printFrom(headset, seen);

        dropLink(aha, headset);
        System.out.println("The link drops; connected: "
                + aha.getAhaEngine().getConnectionController().isConnected());
        play(aha, MediaInfoIntents.Generic.ACTION_META_CHANGED,
                MediaInfoIntents.Generic.EXTRA_TITLE, "Naima",
                MediaInfoIntents.Generic.EXTRA_ARTIST, "John Coltrane");
        headset.waitFor(Command.COMMAND_MEDIA_INFO_SONG_TITLE, 500, Host.PUMP);
        System.out.println("Commands sent after the broadcast: "
                + (headset.receive().size() - seen));
    }
}
