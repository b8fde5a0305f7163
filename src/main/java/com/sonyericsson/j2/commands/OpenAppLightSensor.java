/*
 * Parses a received light sensor report into accuracy, timestamp and a light value, read as three
 * consecutive four-byte integers and exposed through getters.
 */
package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Command class for representing light sensor command.
 *
 */
public class OpenAppLightSensor extends Command {
    private final int accuracy;
    private final int timestamp;
    private final int lightValue;

    /**
     * @param data
     * @throws IOException
     */
    public OpenAppLightSensor(byte[] data) throws IOException {
        super(COMMAND_OPEN_APP_LIGHT_SENSOR);

        final ByteBuffer bb = getByteBuffer(data, true);
        // The read order must match the sender's layout; fewer than 12 remaining bytes makes
        // getInt throw BufferUnderflowException.
        accuracy = bb.getInt();
        timestamp = bb.getInt();
        lightValue = bb.getInt();
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getLightValue() {
        return lightValue;
    }
}
