package com.sonyericsson.j2.commands;

/**
 * Sent to the accessory to set the icon from the latest notification event.
 */
public class NotificationIconResponse extends Command {
    /**
     * Constructs a new {@link NotificationIconResponse} command.
     *
     * @param rgb565imageData an RGB565-encoded bitmap
     */
    public NotificationIconResponse(final byte[] rgb565imageData) {
        super(COMMAND_NOTIFICATION_ICON_RSP, rgb565imageData.length);
        // The array is kept by reference; EmptyNotificationIconResponse passes a zero-length array
        // to signal that there is no icon.
        this.data = rgb565imageData;
    }
}
