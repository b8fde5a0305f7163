/*
 * Stand-in for the extension utility library (outside code that no registry serves): the touch
 * event handed to a control, built from the host's TOUCH_EVENT intent extras.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/**
 * A touch on the accessory's display.
 */
public class ControlTouchEvent {

    /**
     * Unlike the library's class, this stub has no getters.
     */
    private final int mAction;
    private final long mTimeStamp;
    private final int mX;
    private final int mY;

    /**
     * Create a touch event.
     *
     * @param action The touch action ("action" extra).
     * @param timeStamp The time of the touch ("timestamp" extra).
     * @param x The x position ("x_pos" extra).
     * @param y The y position ("y_pos" extra).
     */
    public ControlTouchEvent(int action, long timeStamp, int x, int y) {
        mAction = action;
        mTimeStamp = timeStamp;
        mX = x;
        mY = y;
    }
}
