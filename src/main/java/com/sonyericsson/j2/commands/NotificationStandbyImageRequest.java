package com.sonyericsson.j2.commands;

/**
 * Requests the standby image from the latest notification event.
 */
public class NotificationStandbyImageRequest extends Command {
    /**
     * Constructs a "Notification Standby Image Request" command.
     */
    public NotificationStandbyImageRequest() {
        // No payload is attached; the command id alone forms the request.
        super(COMMAND_NOTIFICATION_STANDBY_IMAGE_REQ);
    }
}
