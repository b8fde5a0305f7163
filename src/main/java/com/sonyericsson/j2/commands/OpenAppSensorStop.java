package com.sonyericsson.j2.commands;

/**
 * Request to stop sensor.
 *
 */
public class OpenAppSensorStop extends Command {
    /**
     * @param sensorId
     */
    public OpenAppSensorStop(int sensorId) {
        super(COMMAND_OPEN_APP_SENSOR_STOP, 1);
        // Only the low byte of the sensor id is sent.
        data[0] = (byte) sensorId;
    }

}
