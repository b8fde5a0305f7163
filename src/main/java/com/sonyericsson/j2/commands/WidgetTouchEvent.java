/*
 * Reads a widget touch from four consecutive bytes of the received array, starting at offset 3:
 * index, action, x and y.
 */
package com.sonyericsson.j2.commands;

/**
 * Handles widget touch event.
 *
 */
public class WidgetTouchEvent extends Command {
    private final int index;
    private final int action;
    private final int x;
    private final int y;

    /**
     * Constructor.
     *
     * @param data received data
     */
    public WidgetTouchEvent(byte[] data) {
        super(COMMAND_WIDGET_TOUCH);

        // The array needs at least seven bytes; each value is a signed byte, so an x of 0xC8
        // becomes -56.
        index = data[3];
        action = data[4];
        x = data[5];
        y = data[6];
    }

    public int getIndex() {
        return index;
    }

    public int getAction() {
        return action;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
