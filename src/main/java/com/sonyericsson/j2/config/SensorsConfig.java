/*
 * Gives the sensor entries, each one as a SensorConfig.
 */
package com.sonyericsson.j2.config;

public interface SensorsConfig {

  Iterable<SensorConfig> getSensors();
}
