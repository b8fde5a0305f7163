/*
 * Getters for a display's touch support, size, colour count, latency and refresh rate.
 */
package com.sonyericsson.j2.config;

public interface DisplayConfig {

  boolean hasTapTouch();

  boolean hasMotionTouch();

  int getDisplayWidth();

  int getDisplayHeight();

  int getColors();

  int getLatency();

  int getRefreshRate();
}
