package com.sonyericsson.j2.commands;

/**
 * Command contains the image to show for Standby and Incoming Call notification
 */
public class NotificationStandbyImageResponse extends Command {

    /**
     * Sets the notification image in 16-bit RGB 565 format
     *
     * @param rgb565imageData imagedata in RGB 565 format encoded as a byte array
     */
    public NotificationStandbyImageResponse(byte[] rgb565imageData) {
        // The caller's array is kept as the payload without copying. A null array throws before
        // anything is stored.
        super(COMMAND_NOTIFICATION_STANDBY_IMAGE_RSP, rgb565imageData.length);
        data = rgb565imageData;
    }
}
