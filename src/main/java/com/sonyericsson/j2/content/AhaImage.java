package com.sonyericsson.j2.content;

/**
 * Image whose data can be had on request, scaled down by an integer factor.
 */
public interface AhaImage {
    public byte[] getImageData(int scale);
    public int getWidth();
    public int getHeight();
}
