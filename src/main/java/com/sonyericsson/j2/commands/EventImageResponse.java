package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents a response to a {@link EventImageRequest} with the requested image data.
 */
public class EventImageResponse extends Command {
    private final byte[] rgb565imageData;
    private final int width;
    private final int height;

    /**
     * Constructs a new {@link EventImageResponse} encoding the given RGB565 image data.
     *
     * @param width
     *            the image width
     * @param height
     *            the image height
     * @param rgb565imageData
     *            an RGB565-encoded bitmap
     */
    public EventImageResponse(final int width, final int height, final byte[] rgb565imageData) {
        super(COMMAND_EVENT_IMAGE_RSP);
        this.rgb565imageData = rgb565imageData;
        this.width = width;
        this.height = height;
        // Width and height bytes precede the image data
        this.length = rgb565imageData.length + 2;
    }

    @Override
    public void writeToStream(final OutputStream os) throws IOException {
        writeHeaderToStream(os);
        // OutputStream.write(int) sends only the low eight bits, so width and height must be
        // 0–255; 320 goes out as 64. These two bytes are the extra 2 in length.
        os.write(width);
        os.write(height);
        os.write(rgb565imageData);
    }

    @Override
    public String toString() {
        return super.toString("WIDTH=%d, HEIGHT=%d", width, height);
    }
}
