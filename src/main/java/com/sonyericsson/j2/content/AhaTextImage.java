package com.sonyericsson.j2.content;

/**
 * An aha text image is a special case of an aha image where
 * the image has multiple separate blocks that can be used
 * for scrolling.
 */
public interface AhaTextImage {
    /**
     * Returns the total text height in pixels
     * @return A number of pixels
     */
    int getTextHeight();

    /**
     * Returns the image block number index. Those blocks can be used
     * to limit the data returned on a a single call.
     *
     * @param blockIndex The block number to return. Start from (and including) 0 to (blockCount-1).
     * @return A image block in RGB565 format, with the header noted in the specification.
     */
    byte[] getBlock(int blockIndex);

    /**
     * Returns the total number of blocks the image consists of
     * @return A number of image blocks
     */
    int getBlockCount();

    /**
     * Returns the height in pixels the block number index will result in.
     *
     * @param blockIndex The block number to return. Start from (and including) 0 to (blockCount-1).
     * @return A number of blocks
     */
    int getBlockTextHeight(int blockIndex);
}
