package com.sonyericsson.j2.commands;

/**
 * Sent to the accessory to set the time of the latest notification event.
 */
public class NotificationLatestEventTimeResponse extends TextResponse {
    /**
     * Constructs a new {@link NotificationLatestEventTimeResponse} command.
     *
     * @param text the time
     */
    public NotificationLatestEventTimeResponse(final String text) {
        // The time arrives already formatted as a string, and TextResponse turns it into the
        // payload.
        super(COMMAND_NOTIFICATION_LATEST_EVENT_TIME_RSP, text);
    }
}
