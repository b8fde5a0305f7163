/*
 * Reports the headset's sensors as an empty list: the constructor creates the list and nothing
 * here ever adds to it.
 */
package com.velnenor.smartconnect.headsetaha.config;

import com.sonyericsson.j2.config.SensorConfig;
import com.sonyericsson.j2.config.SensorsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * HeadsetSensorsConfig
 */
public class HeadsetSensorsConfig implements SensorsConfig {

    /**
     * Package-visible and never filled in this class, so getSensors yields no entries.
     */
    List<SensorConfig> sensors;

    /**
     * HeadsetSensorsConfig
     */
    public HeadsetSensorsConfig() {
        sensors = new ArrayList<SensorConfig>();
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.j2.config.SensorsConfig#getSensors()
     */
    public Iterable<SensorConfig> getSensors() {
        return sensors;
    }

}
