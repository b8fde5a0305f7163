/*
 * Parses a received battery sensor report into accuracy, timestamp and a battery value, read as
 * three consecutive four-byte integers from the buffer getByteBuffer returns; the values are final
 * and exposed only through getters.
 */
package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.nio.ByteBuffer;

public class OpenAppBatterySensor extends Command {
    private final int accuracy;
    private final int timestamp;
    private final int batteryValue;

    /**
     * @param data
     * @throws IOException
     */
    public OpenAppBatterySensor(byte[] data) throws IOException {
        super(COMMAND_OPEN_APP_BATTERY_SENSOR);
        final ByteBuffer bb = getByteBuffer(data, true);
        accuracy = bb.getInt();
        timestamp = bb.getInt();
        batteryValue = bb.getInt();
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getBatteryValue() {
        return batteryValue;
    }
}
