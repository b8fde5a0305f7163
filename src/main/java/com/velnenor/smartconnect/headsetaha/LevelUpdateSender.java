package com.velnenor.smartconnect.headsetaha;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.commands.EventLevelUpdate;

/**
 * This class is responsible for sending the command that updates the events queue, eg. EventLevelUpdate.
 *
 */
public class LevelUpdateSender {
    private final NotificationEventsQueue mNotificationEventsQueue;
    private final HeadsetAccessoryState mAccessoryState;

    /**
     * Constructor of the class.
     * @param notificationEventsQueue Queue of Events provided from different applications.
     * @param commandSender Command sender of current connection.
     * @param headsetAccessoryState State of the connected accessory.
     */
    public LevelUpdateSender(NotificationEventsQueue notificationEventsQueue,
                             AhaCommandSender commandSender,
                             HeadsetAccessoryState headsetAccessoryState) {
        mNotificationEventsQueue = notificationEventsQueue;
        mAccessoryState = headsetAccessoryState;
    }

    /**
     * Sends update of events queue as an EventLevelUpdate command.
     * @param commandSender Command sender of current connection.
     */
    public void sendEventLevelUpdate(AhaCommandSender commandSender) {
        // The count, unread count and index are read in separate calls, so a change to the queue
        // between them can make the numbers disagree.
        final int totalEventCount = mNotificationEventsQueue.size();
        final int unreadEventCount = mNotificationEventsQueue.getUnreadEventCount();
        // The index is -1 when the queue is empty and 0 when the current event is not in it, so 0
        // cannot tell "first" apart from "absent".
        final int currentEventIndex = mNotificationEventsQueue.getEventIndex(mAccessoryState.getCurrentEvent());
        final EventLevelUpdate response = new EventLevelUpdate(totalEventCount, unreadEventCount, currentEventIndex);
        commandSender.sendCommand(response);
    }
}
