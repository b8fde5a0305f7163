package com.sonyericsson.j2.commands;

/**
 * Signals to the accessory that no notification icon is available.
 *
 */
public class EmptyNotificationIconResponse extends NotificationIconResponse {
    /**
     * Constructs a new {@link EmptyNotificationIconResponse}.
     */
    public EmptyNotificationIconResponse() {
        // Goes through the icon response with an empty array, so the payload length is zero.
        super(new byte[0]);
    }
}
