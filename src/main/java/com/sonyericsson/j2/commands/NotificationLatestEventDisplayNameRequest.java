package com.sonyericsson.j2.commands;

/**
 * Requests the display name from the latest notification event.
 */
public class NotificationLatestEventDisplayNameRequest extends Command {

    /**
     * Constructs a "Notification Latest Event Display Name Request" command.
     */
    public NotificationLatestEventDisplayNameRequest() {
        // No payload is attached; the command id alone forms the request.
        super(COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_REQ);
    }
}
