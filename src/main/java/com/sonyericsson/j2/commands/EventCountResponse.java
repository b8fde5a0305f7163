package com.sonyericsson.j2.commands;

/**
 * Represents a response containing the number of events handled
 * by the event level.
 */
public class EventCountResponse extends Command {

    private final int count;

    /**
     * Constructs an "Event Count Response" command.
     *
     *  @param count Number of events in the event level.
     */
    public EventCountResponse(int count) {
        super(COMMAND_EVENT_COUNT_RSP, 1);
        this.count = count;
        // Cut to one byte, so counts above 255 wrap: 260 goes out as 4.
        this.data[0] = (byte) count;
    }

    @Override
    public String toString() {
        return super.toString("COUNT=%d", count);
    }
}
