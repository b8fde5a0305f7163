package com.sonyericsson.j2.commands;

/**
 * Contains the name of the current artist.
 */
public class MediaInfoArtistName extends TextResponse {

    private final String mName;

    /**
     * Constructs a new {@link MediaInfoArtistName} command with the specified parameters.
     *
     * @param artistName The name of the current artist
     */
    public MediaInfoArtistName(final String artistName) {
        super(COMMAND_MEDIA_INFO_ARTIST_NAME, artistName);
        // Kept only so toString can show the name; TextResponse builds the actual payload.
        mName = artistName;
    }

    @Override
    public String toString() {
        return super.toString("NAME=%s", mName);
    }
}
