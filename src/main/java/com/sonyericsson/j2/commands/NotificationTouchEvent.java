package com.sonyericsson.j2.commands;

/**
 * Signals when the user touch the Glass displayed on the accessory
 *
 */
public class NotificationTouchEvent extends Command {

    /**
     * Signals when the user touch the Glass displayed on the accessory
     */
    public NotificationTouchEvent() {
        // Built from the command id alone. This constructor sets no payload bytes.
        super(COMMAND_NOTIFICATION_TOUCH);
    }
}
