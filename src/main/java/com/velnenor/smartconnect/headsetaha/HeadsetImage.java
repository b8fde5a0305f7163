package com.velnenor.smartconnect.headsetaha;

import android.graphics.Bitmap;

import com.sonyericsson.j2.content.AhaImage;
import com.sonyericsson.j2.content.ImageScaler;

/**
 * Manages image data for an event
 */
public class HeadsetImage implements AhaImage {

    private Bitmap fullSizeBitmap;
    private int width;
    private int height;
    private boolean includeAlpha;

    public HeadsetImage(Bitmap bitmap) {
        this(bitmap, false);
    }

    public HeadsetImage(Bitmap bitmap, boolean includeAlpha) {
        this.fullSizeBitmap = bitmap;
        this.includeAlpha = includeAlpha;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    public byte[] getImageData(int resizeFactor) {
        // Scale the image by the given factor
        final Bitmap scaledBitmap = ImageScaler.scale(fullSizeBitmap, resizeFactor);
        return extractBwFollwedByAlphaFromBitmap(scaledBitmap, includeAlpha);
    }

    /**
     * Get byte array containing bitmap converted to black and white followed by byte array
     * containing the alpha values.
     * @param bitmap
     *            Bitmap to convert to proper package
     * @param createAlpha
     *            True when there should be included an alpha array at the end.
     * @return The array
     */
    protected byte[] extractBwFollwedByAlphaFromBitmap(final Bitmap bitmap, final boolean createAlpha) {
        final int bmpWidth = bitmap.getWidth();
        final int bmpHeight = bitmap.getHeight();
        final int size = bmpWidth * bmpHeight;
        // Each row is packed at one bit per pixel and rounded up to whole bytes; for example a
        // width of 18 gives 2 + 1 = 3 bytes per row.
        final int bwLineLen = (bmpWidth / 8) + ((bmpWidth % 8 == 0) ? 0 : 1);
        final int bwSize = bwLineLen * bmpHeight;
        // When alpha is requested, the alpha plane has the same size as the black and white plane
        // and is stored right after it.
        final int alphaSize = createAlpha ? bwSize : 0;

        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        final byte[] bwImageDataFollowedByAlpha = new byte[bwSize + alphaSize];

        int i = 0;
        for (int y = 0; y < bmpHeight; y++) {
            // Each row starts on a new byte
            int eightPixelBwByte = 0;
            int eightPixelAlphaByte = 0;
            int bitPos = 0;
            for (int x = 0; x < bmpWidth; x++) {
                int pix = pixels[i++];
                int totalValue = pix & 0x00FFFFFF;
                // Only a pixel whose RGB is exactly zero counts as black (bit 1); any nonzero
                // colour becomes 0, whatever its alpha.
                int bwValue = totalValue > 0 ? 0 : 1;
                eightPixelBwByte = eightPixelBwByte | (bwValue << bitPos);
                // The alpha bit is set only for fully opaque pixels; partial transparency is
                // treated as transparent.
                eightPixelAlphaByte = eightPixelAlphaByte | ((((pix >>> 24) == 0xFF) ? 1 : 0) << bitPos);
                bitPos++;
                bitPos = bitPos % 8;
                // A byte is written either when 8 bits are full or at the last pixel of a row, so
                // a partly filled trailing byte keeps its high bits at zero.
                if (bitPos == 0 || x == (bmpWidth - 1)) {
                    bwImageDataFollowedByAlpha[y * bwLineLen + (x / 8)] = (byte) (eightPixelBwByte & 0xFF);
                    if (createAlpha) {
                        bwImageDataFollowedByAlpha[bwSize + y * bwLineLen + (x / 8)] = (byte) (eightPixelAlphaByte & 0xFF);
                    }
                    eightPixelBwByte = 0;
                    eightPixelAlphaByte = 0;
                }
            }
        }
        //Don't remove passed argument bitmap.
        if (bitmap != fullSizeBitmap) {
            //Scaled down bitmap. Since it not held by the application, it can be recycled.
            bitmap.recycle();
        }
        return bwImageDataFollowedByAlpha;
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
