package com.sonyericsson.j2.commands;

/**
 * Represents a request to clear the notification events.
 */
public class NotificationClearEvents extends Command {

    /**
     * Creates a new "Notification Clear Events" command.
     */
    public NotificationClearEvents() {
        // No payload is attached; the command id alone requests the clear.
        super(COMMAND_NOTIFICATION_CLEAR_EVENTS);
    }
}
