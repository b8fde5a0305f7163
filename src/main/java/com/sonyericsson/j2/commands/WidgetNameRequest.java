package com.sonyericsson.j2.commands;

/**
 * Handles widget name request.
 *
 */
public class WidgetNameRequest extends Command {
    private final int widgetIndex;

    /**
     * Constructor.
     *
     * @param data received data
     */
    public WidgetNameRequest(byte[] data) {
        super(COMMAND_WIDGET_NAME_REQ);
        // Reads the signed byte at offset 3 of the raw frame, so at least four bytes are needed.
        widgetIndex = data[3];
    }

    public int getWidgetIndex() {
        return widgetIndex;
    }
}
