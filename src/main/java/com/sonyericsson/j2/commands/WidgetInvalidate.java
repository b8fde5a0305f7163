package com.sonyericsson.j2.commands;

/**
 * Invalidate widget with given index.
 *
 */
public class WidgetInvalidate extends Command {
    public final int widgetIndex;

    /**
     * Constructor.
     *
     * @param widgetIndex widget index
     */
    public WidgetInvalidate(int widgetIndex) {
        super(COMMAND_WIDGET_INVALIDATE, 1);
        this.widgetIndex = widgetIndex;
        // Only the low byte is sent. The public field keeps the full index.
        data[0] = (byte) widgetIndex;
    }

    @Override
    public String toString() {
        return toString("INDEX=%d", widgetIndex);
    }
}
