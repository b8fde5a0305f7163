/*
 * Read-only accessors for an accessory's identity strings, firmware version, vibrator presence and
 * widget size.
 */
package com.sonyericsson.j2.config;

public interface DeviceConfig {

  String getUid();

  String getType();

  String getSubType();

  String getModel();

  String getVendor();

  String getMarketingName();

  String getFirmwareVersion();

  boolean hasVibrator();

  int getWidgetWidth();

  int getWidgetHeight();
}
