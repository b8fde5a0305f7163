/*
 * Copies the full-size and half-scale image data and the dimensions of another AhaImage once, at
 * construction, and serves them from then on without asking the source image again.
 */
package com.sonyericsson.j2.content;

/**
 * An image that caches the image data of another image.
 */
public class CachingAhaImage implements AhaImage {
    private final byte[] imageDataEncodedAsRGB565;
    private final byte[] imageDataHalfScaledEncodedAsRGB565;
    private final int width;
    private final int height;
    /**
     * Constructor
     * @param baseImage image to cache
     */
    public CachingAhaImage(final AhaImage baseImage) {
        // The source image is asked exactly once for each scale, here; later changes to it are not
        // seen.
        this.imageDataEncodedAsRGB565 = baseImage.getImageData(1);
        this.imageDataHalfScaledEncodedAsRGB565 = baseImage.getImageData(2);
        this.width = baseImage.getWidth();
        this.height = baseImage.getHeight();
    }

    @Override
    public byte[] getImageData(int scale) {
        // Scales of zero or below count as 1; scale 1 gives full-size data and any other value
        // gives the half-scale copy, so 0 returns full size and 4 returns the half-scale data.
        if (scale <= 0) {
            scale = 1;
        }
        return scale == 1 ? imageDataEncodedAsRGB565 : imageDataHalfScaledEncodedAsRGB565;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
