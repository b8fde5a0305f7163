package com.sonyericsson.j2.content;

/**
 * Aha image used for control flow
 */
public class ControlImage implements AhaImage {
    /**
     * Image data and size come from this image, while the offsets only place it on screen and do
     * not change its pixels.
     */
    private final AhaImage ahaImage;
    private final int xOffset;
    private final int yOffset;

    /**
     * Constructor
     * @param image image to control
     * @param xOffset x offset of rendered image
     * @param yOffset y offset of rendered image
     */
    public ControlImage(final AhaImage image, final int xOffset, final int yOffset) {
        this.ahaImage = image;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * @return return x offset of rendered image.
     */
    public int getXOffset() {
        return xOffset;
    }

    /**
     * @return return y offset of rendered image.
     */
    public int getYOffset() {
        return yOffset;
    }

    @Override
    public byte[] getImageData(final int scale) {
        return ahaImage.getImageData(scale);
    }

    @Override
    public int getWidth() {
        return ahaImage.getWidth();
    }

    @Override
    public int getHeight() {
        return ahaImage.getHeight();
    }
}
