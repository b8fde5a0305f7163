package com.sonyericsson.j2.commands;

/**
 * Requests the time from the latest notification event.
 */
public class NotificationLatestEventTimeRequest extends Command {
    /**
     * Constructs a "Notification Latest Event Time Request" command.
     */
    public NotificationLatestEventTimeRequest() {
        // No payload is attached; the command id alone forms the request.
        super(COMMAND_NOTIFICATION_LATEST_EVENT_TIME_REQ);
    }
}
