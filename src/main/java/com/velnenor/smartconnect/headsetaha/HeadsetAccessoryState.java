/*
 * Adds one mutable slot for the notification event currently in focus; it holds null until
 * setCurrentEvent is called.
 */
package com.velnenor.smartconnect.headsetaha;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.content.Event;

public class HeadsetAccessoryState extends AccessoryState {
    private Event mCurrentNotificationEvent;

    public void setCurrentEvent(Event event) {
        mCurrentNotificationEvent = event;
    }

    public Event getCurrentEvent() {
        return mCurrentNotificationEvent;
    }
}
