/*
 * Parses an application-name request from a received frame: the length, the application index and,
 * when the payload is two bytes, a flag that asks for an image rather than ASCII text.
 */
package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

public class AppNameRequest extends Command {

    private final int appIndex;
    private final boolean isTextImageRequested;

    /**
     * Lets the same layout be parsed under a different command id.
     */
    public AppNameRequest(int id, byte[] message) {
        super(id);
        // Skips the id byte, so the next getShort reads the big-endian payload length.
        ByteBuffer buffer = ByteBuffer.wrap(message, 1, message.length - 1);
        length = buffer.getShort();
        appIndex = buffer.get();
        // Only a two-byte payload carries the flag, and only the value 1 sets it; a one-byte
        // payload means text is wanted.
        if (length == 2) {
            isTextImageRequested = buffer.get() == 1;
        } else {
            isTextImageRequested = false;
        }
    }

    public AppNameRequest(byte[] message) {
        this(COMMAND_APP_NAME_REQ, message);
    }

    public int getAppIndex() {
        return appIndex;
    }

    public boolean isTextImageRequested() {
        return isTextImageRequested;
    }

    @Override
    public String toString() {
        // ASCII_REQUESTED is logged as the inverse of the image flag.
        return super.toString("APP_INDEX=%d, ASCII_REQUESTED=%b", appIndex, !isTextImageRequested);
    }
}
