/*
 * Stand-in for the extension utility library (outside code that no registry serves): what an
 * extension tells ExtensionService to register with the host app, with only the members this
 * project's extension overrides.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

/**
 * The registration information of an extension.
 */
public abstract class RegistrationInformation {

    /**
     * @return The control API version the extension needs, 0 if it does not use the control API.
     */
    public abstract int getRequiredControlApiVersion();

    /**
     * @return The notification API version the extension needs, 0 if it does not use it.
     */
    public abstract int getRequiredNotificationApiVersion();

    /**
     * @return The widget API version the extension needs, 0 if it does not use it.
     */
    public abstract int getRequiredWidgetApiVersion();

    /**
     * @return The sensor API version the extension needs, 0 if it does not use it.
     */
    public abstract int getRequiredSensorApiVersion();

    /**
     * @return The values of the extension's row in the host app's extension table.
     */
    public abstract ContentValues getExtensionRegistrationConfiguration();

    /**
     * @param width The display width in pixels.
     * @param height The display height in pixels.
     * @return True if the extension can draw on a display of this size.
     */
    public abstract boolean isDisplaySizeSupported(int width, int height);
}
