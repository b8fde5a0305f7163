/*
 * Reads a widget index and a scale factor straight from the received array at offsets 3 and 4.
 */
package com.sonyericsson.j2.commands;

/**
 * Handles widget image request
 *
 */
public class WidgetImageRequest extends Command {
    private int widgetIndex = 0;
    private int scaleFactor = 1;

    /**
     * Constructor.
     *
     * @param data received data
     */
    public WidgetImageRequest(byte[] data) {
        super(COMMAND_WIDGET_IMAGE_REQ);
        // These bytes are signed, so 0xFF gives -1; an array shorter than five bytes throws
        // ArrayIndexOutOfBoundsException.
        widgetIndex = data[3];
        scaleFactor = data[4];
    }

    public int getWidgetIndex() {
        return widgetIndex;
    }

    public int getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public String toString() {
        return super.toString("WIDGET_INDEX=%d, SCALE_FACTOR=%d", widgetIndex, scaleFactor);
    }
}
