package com.sonyericsson.j2.commands;

/**
 * Represents a response containing the number of action buttons in a
 * specified event.
 */
public class EventActionButtonsCountResponse extends Command {
    private final int count;

    /**
     * Constructs an "Event Action Buttons Count Response" command.
     *
     * @param count
     *            the number of action buttons
     */
    public EventActionButtonsCountResponse(final int count) {
        super(COMMAND_EVENT_ACTION_BUTTONS_COUNT_RSP, 1);
        this.count = count;
        // Cast to one byte, so 300 goes out as 44, while toString still reports the int 300.
        data[0] = (byte) count;
    }

    @Override
    public String toString() {
        return super.toString("COUNT=%d", count);
    }
}
