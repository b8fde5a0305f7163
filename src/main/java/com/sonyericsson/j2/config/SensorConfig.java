/*
 * Getters for one sensor's id, type, name, interrupt-mode support, range, resolution and minimum
 * delay.
 */
package com.sonyericsson.j2.config;

public interface SensorConfig {

  int getSensorId();

  boolean supportsInterruptMode();

  String getType();

  String getName();

  int getMaxRange();

  int getResolution();

  int getMinimumDelay();
}
