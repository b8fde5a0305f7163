package com.sonyericsson.j2.commands;

/**
 * Starts the event level.
 * <p/>
 * Level command - Enters event level, and selects the event specified by index.
 */
public class EventLevelStart extends Command {
    private final int eventIndex;

    /**
     * Start an Event Level.
     *
     * @param eventIndex The event index to be displayed.
     */
    public EventLevelStart(int eventIndex) {
        super(COMMAND_EVENT_LEVEL_START, 1);
        // Cut to one byte, while toString shows the full int, so logs can differ from what is
        // sent.
        this.data[0] = (byte) eventIndex;
        this.eventIndex = eventIndex;
    }

    @Override
    public String toString() {
        return super.toString("EVENT_INDEX=%d", eventIndex);
    }
}
