package com.sonyericsson.j2.commands;

/**
 * Signals to the accessory that no notification standby image is available.
 */
public class EmptyNotificationStandbyImageResponse extends NotificationStandbyImageResponse {
    /**
     * Creates an {@link EmptyNotificationStandbyImageResponse}.
     */
    public EmptyNotificationStandbyImageResponse() {
        // Goes through the standby image response with an empty array, so the payload length is
        // zero.
        super(new byte[0]);
    }
}
