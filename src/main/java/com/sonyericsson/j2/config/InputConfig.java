package com.sonyericsson.j2.config;

/**
 * Gives the key pad entries, each one as a KeyPadConfig.
 */
public interface InputConfig {

  Iterable<KeyPadConfig> getKeys();
}
