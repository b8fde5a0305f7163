package com.sonyericsson.j2.commands;

/**
 * Holds one touch sample with all fields final. The action values it documents are the
 * CONTROL_POINT_ACTION constants below, but the constructor stores any int as given.
 */
public class OpenAppTouchPoint {

    // Control point press action
    public static final int CONTROL_POINT_ACTION_PRESS = 0;
    // Control point long press action
    public static final int CONTROL_POINT_ACTION_LONG_PRESS = 1;
    // Control point release action
    public static final int CONTROL_POINT_ACTION_RELEASE = 2;
    // Control point swipe action
    public static final int CONTROL_POINT_ACTION_SWIPE = 3;


    private final int action;
    private final int x;
    private final int y;
    private final int direction;

    private final long timestamp;


    public OpenAppTouchPoint(int action, int x, int y, int direction){
        this.action = action;

        this.x = x;
        this.y = y;


        this.direction = direction;


        // The timestamp is wall-clock milliseconds at construction, so it marks when the object
        // was built. It can jump if the system clock is changed.
        timestamp = System.currentTimeMillis();
    }

    /**
     * This method will return this touch event action.
     * The action can be {@link #CONTROL_POINT_ACTION_PRESS},
     * {@link #CONTROL_POINT_ACTION_LONG_PRESS}, {@link #CONTROL_POINT_ACTION_RELEASE} or {@link #CONTROL_POINT_ACTION_SWIPE}.
     *
     * @return This touch event action
     */

    public int getAction(){
        return action;
    }


    /**
     * This method will return x position of this touch event.
     *
     *
     * @return x position
     */
    public int getX() {
        return x;
    }
    /**
     * This method will return y position of this touch event.
     *
     *
     * @return y position
     */
    public int getY() {
        return y;
    }


    /**
     * This method will return the direction of this swipe action.
     *
     * @return Swipe direction
     */
    public int getDirection() {
        return direction;
    }


    /**
     * This method will return the time stamp of this touch action.
     *
     *
     * @return time stamp
     */
    public long getTimestamp() {
        return timestamp;
    }

}
