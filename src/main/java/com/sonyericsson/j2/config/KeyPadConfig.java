package com.sonyericsson.j2.config;

/**
 * Describes one key by its type string and whether it is enabled.
 */
public interface KeyPadConfig {

  String getType();

  boolean isEnabled();
}
