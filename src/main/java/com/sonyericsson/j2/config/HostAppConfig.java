/*
 * Getters for a host app's package name, version, icon size and each API version it uses.
 */
package com.sonyericsson.j2.config;

public interface HostAppConfig {

  String getAhaPackageName();

  String getVersion();

  int getIconWidth();

  int getIconHeight();

  int usesNotificationApiVersion();

  int usesWidgetApiVersion();

  int usesControlApiVersion();

  int usesSensorApiVersion();
}
