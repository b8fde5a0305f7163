package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents a response containing a text block rendered as an image.
 * <p/>
 * The parameter is an array of RGB565 pixel data.
 */
public class EventTextBlockResponse extends Command {
    private int textHeight;

    /**
     * Constructs a new {@link EventTextBlockResponse} with the given image data and text height.
     *
     * @param data
     *            the RGB565 image data
     * @param textHeight
     *            the text height
     */
    public EventTextBlockResponse(final byte[] data, final int textHeight) {
        super(COMMAND_EVENT_TEXT_BLOCK_RSP, data.length);
        this.data = data;
        // textHeight is used only by toString; it is not written to the payload, whose length
        // comes from data alone.
        this.textHeight = textHeight;
    }

    @Override
    public void writeToStream(final OutputStream os) throws IOException {
        super.writeToStream(os);
    }

    @Override
    public String toString() {
        return super.toString("TEXT_HEIGHT=%d", textHeight);
    }
}
