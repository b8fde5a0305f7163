package com.sonyericsson.j2.commands;

/**
 * Request to stop sensor.
 *
 */
public class 
  OpenAppSensorStop 
  extends 
            Command {
    /**
     * @param sensorId
     */
    public 
          OpenAppSensorStop(int sensorId) {
        super(57, 1);
        data[0] = (byte) sensorId;
    }

}
