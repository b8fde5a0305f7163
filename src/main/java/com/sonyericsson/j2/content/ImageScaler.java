package com.sonyericsson.j2.content;

import android.graphics.Bitmap;

import com.sonyericsson.j2.AhaLog;

/**
 * Helper class providing methods for scaling images.
 */
public class ImageScaler {

    /**
     * Scales an image "down" by an integer factor.
     * Will not scale if the scale factor is below 2.
     *
     * @param originalImage The Bitmap to scale.
     * @param scale The scale factor. 2 gives half the size.
     *
     * @return A scaled Bitmap, or the original Bitmap if the image
     *         was not scaled.
     */
    public static Bitmap scale(final Bitmap originalImage, final int scale) {
        int useScale = scale;
        // Zero or negative factors are treated as 1, which returns the original image.
        if (useScale <= 0) {
            useScale = 1;
        }

        Bitmap scaledImage = originalImage;
        if (useScale != 1) {
            // Integer division truncates; e.g. 101x50 at scale 2 gives 50x25. A factor larger than
            // a side gives 0, which createScaledBitmap rejects.
            scaledImage = Bitmap.createScaledBitmap(originalImage,
                                                    originalImage.getWidth() / useScale,
                                                    originalImage.getHeight() / useScale,
                                                    false);

            // The density argument has no placeholder in the format string, so it is not printed.
            AhaLog.d("Scaled image by %d. New size=%dx%d",
                    Integer.valueOf(useScale),
                    Integer.valueOf(scaledImage.getWidth()),
                    Integer.valueOf(scaledImage.getHeight()),
                    Integer.valueOf(scaledImage.getDensity()));
        }

        return scaledImage;
    }

    /**
     * Scale the supplied bitmap to the supplied size. The original bitmap
     * is returned if the bitmap already has the correct size.
     *
     * @param originalImage The Bitmap to scale.
     * @param width The width to scale to.
     * @param height The height to scale to.
     *
     * @return The scaled bitmap, or the original bitmap.
     */
    public static Bitmap scaleIfNecessary(final Bitmap originalImage,
                                          final int width, final int height) {
        return scaleIfNecessary(originalImage, width, height, true);
    }

    /**
     * Scale the supplied bitmap to the supplied size. The original bitmap
     * is returned if the bitmap already has the correct size. This method
     * uses no filtering.
     *
     * @param originalImage The Bitmap to scale.
     * @param width The width to scale to.
     * @param height The height to scale to.
     *
     * @return The scaled bitmap, or the original bitmap.
     */
    public static Bitmap scaleIfNecessaryUnfiltered(
        final Bitmap originalImage, final int width, final int height) {
        return scaleIfNecessary(originalImage, width, height, false);
    }

    private static Bitmap scaleIfNecessary(final Bitmap originalImage,
                                           final int width, final int height,
                                           final boolean filter) {
        Bitmap scaledImage = null;
        // A null input gives null rather than an exception.
        if (originalImage == null) {
            scaledImage = null;
        } else if (originalImage.getWidth() != width
                || originalImage.getHeight() != height) {
            // Width and height are set independently, so the aspect ratio is not kept.
            scaledImage = Bitmap.createScaledBitmap(originalImage, width, height, filter);
            AhaLog.d("Scaled image from %dx%d to %dx%d.",
                    Integer.valueOf(originalImage.getWidth()), Integer.valueOf(originalImage
                            .getHeight()), Integer.valueOf(scaledImage.getWidth()), Integer
                            .valueOf(scaledImage.getHeight()));
        } else {
            scaledImage = originalImage;
        }

        return scaledImage;
    }

}
