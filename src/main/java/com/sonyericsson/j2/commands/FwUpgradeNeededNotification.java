package com.sonyericsson.j2.commands;

/**
 * Crafted in AHA. Signals to the accessory it needs to upgrade firmware.
 */
public class FwUpgradeNeededNotification extends Command {
    /**
     * Constructs a "Update Needed Notification" command.
     */
    public FwUpgradeNeededNotification() {
        // No payload is attached; the command id alone carries the notification.
        super(COMMAND_FW_UPGRADE_NEEDED_NOTIFICATION);
    }
}
