package com.sonyericsson.j2.content;

/**
 * Class responsible of defining the "empty" control image that can be enqueued
 * to write empty image to the accessory.
 */
public class EmptyControlImage extends ControlImage {

    /**
     * Shared by every instance; getImageData returns the same zero-length buffer whatever the
     * scale factor.
     */
    private static AhaImage emptyAhaImage = new AhaImage() {
        private byte[] emptyBuffer = new byte[0];

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public byte[] getImageData(final int scaleFactor) {
            return emptyBuffer;
        }

        @Override
        public int getHeight() {
            return 0;
        }
    };

    /**
     * Constructor for the "empty" control image.
     */
    public EmptyControlImage() {
        // Zero coordinates together with the empty image; it is enqueued like any other control
        // image.
        super(emptyAhaImage, 0, 0);
    }
}
