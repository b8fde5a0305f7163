package com.sonyericsson.j2.commands;

/**
 * Contains the title of the current song.
 */
public class MediaInfoSongTitle extends TextResponse {

    private final String mName;

    /**
     * Constructs a new {@link MediaInfoSongTitle} command with the specified parameters.
     *
     * @param songTitle The name of the current song
     */
    public MediaInfoSongTitle(final String songTitle) {
        super(COMMAND_MEDIA_INFO_SONG_TITLE, songTitle);
        // Kept only so toString can show the title; TextResponse builds the actual payload.
        mName = songTitle;
    }

    @Override
    public String toString() {
        return super.toString("TITLE=%s", mName);
    }
}
