/*
 * Holds up to 100 notification events in a list used from several threads; every method except the
 * constructor and getFirstEventIdSinceConnection is synchronized on the queue. Events can be added
 * at either end, and an event equal to one already queued is skipped. When the queue is full,
 * entries are dropped from the end before the new one goes in. sortQueue puts higher ids first,
 * and removal works by event, by read flag or for everything. On each connection the queue records
 * the last fetched event id from settings so callers can read it.
 */
package com.velnenor.smartconnect.headsetaha;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.content.Event;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public class NotificationEventsQueue {
    public static final int MAX_QUEUE_SIZE = 100;

    /**
     * Orders by descending LWM id, for example ids 3, 7, 5 become 7, 5, 3. Widening to Long and
     * using compareTo avoids the overflow an int subtraction could cause.
     */
    private final Comparator<Event> eventComparator = new Comparator<Event>() {
        @Override
        public int compare(final Event lhs, final Event rhs) {
            return compareLwmId(lhs, rhs);
        }
        private int compareLwmId(final Event lhs, final Event rhs) {
            Long order1 = (long) lhs.getLwmId();
            Long order2 = (long) rhs.getLwmId();
            return order2.compareTo(order1);
        }
    };

    private final LinkedList<Event> mEventsQueue = new LinkedList<>();
    /**
     * Zero until the first connection callback sets it.
     */
    private int mFirstEventIdSinceConnection;

    public NotificationEventsQueue(ConnectionController connController, final AhaSettings ahaSettings) {
        // The constructor registers itself with the connection controller, so building a queue is
        // enough for it to follow connections.
        connController.addConnectionObserver(new ConnectionController.AhaConnectionObserver() {
            @Override
            public void onDisconnected() {
                //Nothing to do on disconnection.
            }

            @Override
            public void onConnected() {
                mFirstEventIdSinceConnection = ahaSettings.getLastFetchedEventId();
            }
        });
    }

    public synchronized void addFirst(final Event event) {
        enqueueEvent(event, true);
    }

    public synchronized void enqueueEvent(final Event event) {
        enqueueEvent(event, false);
    }

    /**
     * contains compares with equals, a linear scan over at most 100 events.
     */
    private synchronized void enqueueEvent(final Event event, boolean first) {
        if (event == null) {
            AhaLog.d("Skipped enqueuing event since it is null");
        } else {
            if (!mEventsQueue.contains(event)) {
                //Keep number of events to 100
                while (mEventsQueue.size() > MAX_QUEUE_SIZE - 1) {
                    // Trimming happens before insertion. With 100 events queued and first=false,
                    // the old last event is removed and the new one takes its place at the end.
                    mEventsQueue.removeLast();
                }
                if (first) {
                    mEventsQueue.addFirst(event);
                } else {
                    mEventsQueue.addLast(event);
                }
                AhaLog.d("Enqueued notification event from %s. Current queue size: %s.", event.getDisplayName(), mEventsQueue.size());
            }
        }
    }

    public synchronized void sortQueue() {
        Collections.sort(mEventsQueue, eventComparator);
    }

    public synchronized void dequeueEvent(Event event) {
        // Removes the first equal event, if there is one, and logs either way. The event must not
        // be null, because its display name is logged.
        mEventsQueue.remove(event);
        AhaLog.d("Dequeued notification event from %s. Current queue size: %s.", event.getDisplayName(), mEventsQueue.size());
    }

    public synchronized void clearQueue() {
        mEventsQueue.clear();
        AhaLog.d("Cleared NotificationEventsQueue.");
    }

    public synchronized Event getEvent(final int i) {
        Event e = null;
        // Only the upper bound is checked, so the index must not be negative.
        if (i < mEventsQueue.size()) {
            e = mEventsQueue.get(i);
        } else {
            AhaLog.d("Index %d is greater then NotificationEventsQueue size %d", i, mEventsQueue.size());
        }
        return e;
    }

    public synchronized Event getLastEvent() {
        Event e = null;
        if (mEventsQueue.size() > 0) {
            // Returns null and logs when the queue is empty.
            e = mEventsQueue.get(mEventsQueue.size() - 1);
        } else {
            AhaLog.d("No events in queue.");
        }
        return e;
    }

    public synchronized int size() {
        return mEventsQueue.size();
    }

    public synchronized void removeReadEvents() {
        // Removing through the iterator keeps the iteration valid while elements are deleted.
        final Iterator<Event> iter = mEventsQueue.listIterator();
        Event e;
        while (iter.hasNext()) {
            e = iter.next();
            if (e.isRead()) {
                iter.remove();
                AhaLog.d("Removed notification event from %s. Current queue size: %s.", e.getDisplayName(), mEventsQueue.size());
            }
        }
    }

    /**
     * Same effect as clearQueue, but without the log entry.
     */
    public synchronized void removeAll() {
        mEventsQueue.clear();
    }

    public int getFirstEventIdSinceConnection() {
        return mFirstEventIdSinceConnection;
    }

    /**
     * Synchronized like the methods that change the queue, so it never counts a queue mid-change.
     */
    public synchronized int getUnreadEventCount() {
        int totalUnread = 0;
        for (Event e : mEventsQueue) {
            if (!e.isRead()) {
                totalUnread++;
            }
        }
        return totalUnread;
    }

    /**
     * Returns index of the event in the event queue.
     * @param event The event.
     * @return Index of the event in the queue, 0 if it is not in the queue. -1 if the queue is empty.
     */
    public synchronized int getEventIndex(Event event) {
        if (!mEventsQueue.isEmpty()) {
            int index = 0;
            for (Event e : mEventsQueue) {
                // Matches by identity, not equals, so an equal but distinct object counts as
                // absent and gets 0, the same as the first position. For example, in [a, b, c], b
                // gives 1.
                if (e == event) {
                    return index;
                }
                index++;
            }
            return 0;
        } else {
            return -1;
        }
    }
}
