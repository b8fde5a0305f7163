package com.sonyericsson.j2.config;

/**
 * Exposes a single value, a colour count, through getColors().
 */
public interface LedConfig {

  int getColors();
}
