/*
 * Groups the host app, device, display, LED, input and sensor configurations, with one accessor
 * each.
 */
package com.sonyericsson.j2.config;

public interface LwmAhaConfig {

  HostAppConfig getHostAppConfig();

  DeviceConfig getDeviceConfig();

  DisplayConfig getDisplayConfig();

  LedConfig getLedConfig();

  InputConfig getInputConfig();

  SensorsConfig getSensorConfig();
}
