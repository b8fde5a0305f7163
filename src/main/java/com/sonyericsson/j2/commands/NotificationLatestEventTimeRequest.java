package com.sonyericsson.j2.commands;

/**
 * Requests the time from the latest notification event.
 */
public class NotificationLatestEventTimeRequest extends Command {
    /**
     * Constructs a "Notification Latest Event Time Request" command.
     */
    public NotificationLatestEventTimeRequest() {
        super(105);
    }
}
