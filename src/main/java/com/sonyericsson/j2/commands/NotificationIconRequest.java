package com.sonyericsson.j2.commands;

/**
 * Requests the icon from the latest notification event.
 */
public class NotificationIconRequest extends Command {
    /**
     * Constructs a "Notification Icon Request" command.
     */
    public NotificationIconRequest() {
        // No payload is attached; the command id alone forms the request.
        super(COMMAND_NOTIFICATION_ICON_REQ);
    }
}
