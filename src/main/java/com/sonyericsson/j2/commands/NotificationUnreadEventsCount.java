package com.sonyericsson.j2.commands;

public class NotificationUnreadEventsCount extends Command {

    private final int mCount;

    /**
     * Sets the number of unread events.
     *
     * @param count The number of unread events
     */
    public NotificationUnreadEventsCount(int count) {
        super(COMMAND_NOTIFICATION_UNREAD_EVENTS_COUNT, 1);
        // Only the low byte is sent, so a count of 300 goes out as 44. mCount keeps 300 for
        // toString.
        data[0] = (byte) count;
        mCount = count;
    }

    @Override
    public String toString() {
        return super.toString("COUNT=%d", mCount);
    }
}
