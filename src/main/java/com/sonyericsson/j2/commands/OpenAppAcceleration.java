/*
 * Parses a received acceleration report into accuracy, timestamp and x, y, z values, read in that
 * order from the buffer getByteBuffer returns and kept in final fields for the getters.
 */
package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.nio.ByteBuffer;

public class OpenAppAcceleration extends Command {
    private final int accuracy;
    private final int timestamp;
    private final int x;
    private final int y;
    private final int z;

    /**
     * Constructs from received data.
     *
     * @param data received data
     * @throws IOException 
     */
    public OpenAppAcceleration(byte[] data) throws IOException {
        super(COMMAND_OPEN_APP_ACCELERATION);

        final ByteBuffer bb = getByteBuffer(data, true);
        // Each getInt consumes four bytes, so this read order must match the sender's layout;
        // fewer than 20 remaining bytes makes ByteBuffer throw BufferUnderflowException.
        accuracy = bb.getInt();
        timestamp = bb.getInt();
        x = bb.getInt();
        y = bb.getInt();
        z = bb.getInt();
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
