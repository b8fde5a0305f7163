package com.sonyericsson.j2.commands;

/**
 * Requests the text from the latest notification event.
 */
public class NotificationLatestEventTextRequest extends Command {
    /**
     * Constructs a "Notification Latest Event Text Request" command.
     */
    public NotificationLatestEventTextRequest() {
        // No payload is attached; the command id alone forms the request.
        super(COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_REQ);
    }
}
