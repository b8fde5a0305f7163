package com.sonyericsson.j2.commands;

/**
 * Request to start sensor.
 *
 */
public class OpenAppSensorStart extends Command {
    /**
     * @param sensorId
     * @param sampleRate
     */
    public OpenAppSensorStart(int sensorId, int sampleRate) {

        super(COMMAND_OPEN_APP_SENSOR_START, 2);

        int pos = 0;
        // The order is fixed: sensor id, then sample rate. Each is cut to its low byte.
        data[pos++] = (byte) sensorId;
        data[pos++] = (byte) sampleRate;
    }
}
