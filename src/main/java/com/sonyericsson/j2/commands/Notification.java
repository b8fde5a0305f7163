package com.sonyericsson.j2.commands;

/**
 * A simple notification telling the accessory to notify or stop notifying.
 */
public class Notification extends Command {
    private boolean mNotify;

    /**
     * Constructs a "Notification" command.
     *
     * @param notify
     *            true to signal a notification, false signals stop notification
     */
    public Notification(final boolean notify) {
        super(COMMAND_NOTIFICATION, 1);
        mNotify = notify;
        // Only the notify case writes 1; stopping writes nothing and leaves the single payload
        // byte at its initial value.
        if (mNotify) {
            this.data[0] = 1;
        }
    }

    @Override
    public String toString() {
        return super.toString("NOTIFY=%b", mNotify);
    }
}
