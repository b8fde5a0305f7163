package com.sonyericsson.j2.commands;

/**
 * Request to display image.
 *
 */
public class OpenAppImage extends Command {
    private final int x;
    private final int y;
    private final int w;
    private final int h;

    /**
     * Display image.
     *
     * @param x x position
     * @param y y position
     * @param w width
     * @param h height
     * @param rgb565imageData image data
     */
    public OpenAppImage(int x, int y, int w, int h, byte[] rgb565imageData) {

        // The payload is a 4-byte header followed by the pixels. For example, 100 RGB 565 pixels
        // take 200 bytes, so the payload is 204.
        super(COMMAND_OPEN_APP_IMAGE, rgb565imageData.length + 4);

        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;

        int pos = 0;
        // Each of x, y, w and h is cut to one byte, so 300 is sent as 44. The fields keep the full
        // ints for toString.
        data[pos++] = (byte) x;
        data[pos++] = (byte) y;
        data[pos++] = (byte) w;
        data[pos++] = (byte) h;
        System.arraycopy(rgb565imageData, 0, data, pos, rgb565imageData.length);
    }

    @Override
    public String toString() {
        return super.toString("X=%d, Y=%d, W=%d, H=%d", x, y, w, h);
    }
}
