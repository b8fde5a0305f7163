package com.sonyericsson.j2.content;

/**
 * Image that can be encoded on request in a format selected by an integer code.
 */
public interface AhaImage {
    public byte[] getImageData(int compressFormat);
    public int getWidth();
    public int getHeight();
}
