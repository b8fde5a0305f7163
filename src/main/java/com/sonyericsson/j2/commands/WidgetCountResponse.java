package com.sonyericsson.j2.commands;

/**
 * Provides widget count.
 * 
 * This command is used to get the accessory widget count.
 *
 */
public class WidgetCountResponse extends Command {
    private final int count;

    /**
     * Constructor.
     *
     * @param widgetCount widget count
     */
    public WidgetCountResponse(int widgetCount) {
        super(COMMAND_WIDGET_COUNT_RSP, 1);
        count = widgetCount;
        // Counts above 255 wrap because only the low byte is sent. count keeps the full value.
        data[0] = (byte) widgetCount;
    }

    @Override
    public String toString() {
        return toString("COUNT=%d", count);
    }
}
