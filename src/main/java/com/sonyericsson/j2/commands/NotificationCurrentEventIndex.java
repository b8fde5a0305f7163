package com.sonyericsson.j2.commands;

/**
 * Represents the response indicating the notification level's current event.
 */
public class NotificationCurrentEventIndex extends Command {
    /**
     * The index of this event.
     */
    public int eventIndex = 0;

    /**
     * Creates a new "Notification Current Event Index" command.
     *
     * @param payload
     *            the payload for this command
     */
    public NotificationCurrentEventIndex(final byte[] payload) {
        super(COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX);

        // Byte 3 is masked to 0–255, so 0xFF gives 255, not -1; a payload under four bytes throws
        // ArrayIndexOutOfBoundsException.
        eventIndex = payload[3] & 0xff;
    }

    /**
     * Gets the event index.
     *
     * @return the event index
     */
    public int getEventIndex() {
        return eventIndex;
    }

    @Override
    public String toString() {
        return super.toString("EVENT_INDEX=%d", eventIndex);
    }
}
