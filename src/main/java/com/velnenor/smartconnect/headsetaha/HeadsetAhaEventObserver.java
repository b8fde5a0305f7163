/*
 * When events change, sends the headset the latest unread events since the connection started. The
 * NotificationEventsQueue is shared with the LevelUpdateSender created here, so a level update
 * reflects events queued just before it. The order is: queue events, sort, send the level update,
 * then send a Notification command.
 */
package com.velnenor.smartconnect.headsetaha;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.commands.Notification;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.content.AhaEventObserver;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.SourceProvider;

import java.util.ArrayList;

public class HeadsetAhaEventObserver extends AhaEventObserver {
    private final AccessoryState mAccessoryState;
    private final LevelUpdateSender mLevelUpdateSender;
    private final NotificationEventsQueue mNotificationEventsQueue;

    public HeadsetAhaEventObserver(ConnectionController connController, AhaSettings ahaSettings,
            HeadsetAccessoryState accessoryState, SourceProvider sourceProvider,
            EventProvider eventProvider, NotificationEventsQueue notificationEventsQueue) {
        super(connController, ahaSettings, accessoryState, sourceProvider, eventProvider);
        mNotificationEventsQueue = notificationEventsQueue;
        mAccessoryState = accessoryState;
        mLevelUpdateSender = new LevelUpdateSender(notificationEventsQueue, connController,
                accessoryState);
    }

    @Override
    protected void notifyAccessory() {
        int firstEventIdSinceConnection = mNotificationEventsQueue.getFirstEventIdSinceConnection();
        boolean accessoryIsAwakeNow = mAccessoryState.isOnLanceNotificationLevel();

        // At most 100 events are fetched, limited to those at or after the first event id the
        // queue recorded for this connection.
        ArrayList<Event> eventList = eventProvider.getLatestAddedUnreadEvents(100,
                firstEventIdSinceConnection);
        AhaLog.d("LanceAhaEventObserver: Found %d unread events.", eventList.size());

        // If the list is empty, no level update and no Notification command are sent.
        if (!eventList.isEmpty()) {
            // If the accessory is not at the notification level, nothing is queued, but the sort,
            // level update and Notification command are still sent.
            if (accessoryIsAwakeNow) {
                for (Event event : eventList) {
                    mNotificationEventsQueue.enqueueEvent(event);
                }
            }
            mNotificationEventsQueue.sortQueue();
            mLevelUpdateSender.sendEventLevelUpdate(ahaCommandSender);

            // Only the first event in the list decides the flag: if its source package has
            // notifications disabled, Notification(false) is sent even when later events come from
            // packages that have them enabled.
            boolean showEvent = ahaSettings
                    .isNotificationEnabled(eventList.get(0).getSource().getPackageName());

            ahaCommandSender.sendCommand(new Notification(showEvent));
        }
    }
}
