/*
 * Outgoing image frame: four bytes of x, y, width and height, followed by the first
 * compressedImageDataSize bytes of the image buffer.
 */
package com.sonyericsson.j2.commands;

public class CompressedOpenAppImageResponse extends Command {

    private final int x;
    private final int y;
    private final int w;
    private final int h;

    public CompressedOpenAppImageResponse(int x, int y, int w, int h, byte[] imageData, int compressedImageDataSize) {
        // Adds 4 for the geometry bytes, so 100 compressed bytes give a 104-byte payload.
        super(COMMAND_OPEN_APP_IMAGE, compressedImageDataSize + 4);
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        int index = 0;
        // Each value keeps only its low eight bits, so numbers above 255 wrap around.
        data[index++] = (byte)x;
        data[index++] = (byte)y;
        data[index++] = (byte)w;
        data[index++] = (byte)h;
        // imageData may be larger than needed; only its leading compressed bytes are copied,
        // placed after the four geometry bytes.
        System.arraycopy(imageData, 0, data, index, compressedImageDataSize);
    }

    @Override
    public String toString() {
        return super.toString("X=%d, Y=%d, W=%d, H=%d", x, y, w, h);
    }
}
