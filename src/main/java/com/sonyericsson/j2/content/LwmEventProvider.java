package com.sonyericsson.j2.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads notification events from the host app's content provider and builds Event objects
 * from their rows. The rows are read when the provider is created and on every refresh, and kept
 * until the next refresh. Events of disabled AEAs are left out of every answer.
 */
public class LwmEventProvider extends EventProvider {

    private final AhaImageFactory imageFactory;
    private final ContentResolver contentResolver;
    private final SourceProvider sourceProvider;
    private final AhaSettings ahaSettings;

    /**
     * All events that have a source, newest published first. The list is replaced whole on
     * refresh and never changed after that, so readers need no lock.
     */
    private volatile List<Event> events;

    /**
     * The highest event id read so far. A lower id that is no longer present has been deleted.
     */
    private volatile int highestReadId;

    /**
     * Orders events newest added first, that is by descending LWM id.
     */
    private final Comparator<Event> latestAddedFirst = new Comparator<Event>() {
        @Override
        public int compare(final Event lhs, final Event rhs) {
            // The arguments are swapped to sort in descending order. For example, ids 7 and 12 put
            // 12 first. Integer.compare cannot overflow as a subtraction could.
            return Integer.compare(rhs.getLwmId(), lhs.getLwmId());
        }
    };

    public LwmEventProvider(final AhaImageFactory imageFactory,
            final ContentResolver contentResolver, final SourceProvider sourceProvider,
            final AhaSettings ahaSettings) {
        this.imageFactory = imageFactory;
        this.contentResolver = contentResolver;
        this.sourceProvider = sourceProvider;
        this.ahaSettings = ahaSettings;
        // The first read tells nobody: the events already there are not news.
        this.events = readEvents();
    }

    @Override
    public Event getEvent(final String sourcePackage, final int eventIndex) {
        List<Event> sourceEvents = getShownEvents(sourcePackage);
        // Out of range, including any index into an empty list, gives null rather than an
        // exception.
        if (eventIndex < 0 || eventIndex >= sourceEvents.size()) {
            return null;
        }
        return sourceEvents.get(eventIndex);
    }

    @Override
    public Event getUnreadEvent(final int eventIndex) {
        // The index counts only unread events of enabled AEAs, newest published first.
        List<Event> unreadEvents = getUnreadEvents(getShownEvents(null));
        if (eventIndex < 0 || eventIndex >= unreadEvents.size()) {
            return null;
        }
        return unreadEvents.get(eventIndex);
    }

    /**
     * The first event to show is the newest unread one; when all are read it is the newest.
     */
    @Override
    public int getIndexOfFirstEventToShow(final String sourcePackageName) {
        List<Event> sourceEvents = getShownEvents(sourcePackageName);
        for (int i = 0; i < sourceEvents.size(); i++) {
            if (!sourceEvents.get(i).isRead()) {
                return i;
            }
        }
        // 0 is also returned when the source has no shown events, so a caller must check the count
        // before using the index.
        return 0;
    }

    @Override
    public void markEventsAsRead(final List<Event> readEvents) {
        for (Event event : readEvents) {
            markEventAsRead(event);
        }
    }

    /**
     * Writes the read status to the event row, and marks both the given event and the one held
     * here, so the counts are right before the next refresh.
     */
    @Override
    public void markEventAsRead(final Event event) {
        ContentValues values = new ContentValues();
        // 1 marks the row as read. The row is matched by its _id, which is the LWM id.
        values.put("readStatus", 1);
        contentResolver.update(Notification.Event.URI, values, "_id = ?", new String[] {
                String.valueOf(event.getLwmId())
        });
        // The lookup is in the current list. It may find nothing if the event was deleted, or if
        // its source has no row.
        Event heldEvent = findEvent(events, event.getLwmId());
        // The given event may be the held one, so the held one's state is taken first.
        boolean countChanged = heldEvent != null && !heldEvent.isRead();
        event.setRead(true);
        if (countChanged) {
            heldEvent.setRead(true);
            // Observers are told only on the change from unread to read, so marking the same event
            // twice notifies once.
            notifyObserversUnreadCountChanged(heldEvent.getSource());
        }
    }

    @Override
    public int getUnreadEventCount(final String sourcePackage) {
        return getUnreadEvents(getShownEvents(sourcePackage)).size();
    }

    @Override
    public int getUnreadEventCount() {
        return getUnreadEventCount(null);
    }

    @Override
    public int getTotalEventCount(final String sourcePackage) {
        return getShownEvents(sourcePackage).size();
    }

    @Override
    public int getTotalEventCount() {
        return getTotalEventCount(null);
    }

    @Override
    public Event getEventById(final int id) {
        return findEvent(getShownEvents(null), id);
    }

    @Override
    public boolean isEventDeleted(final int id) {
        // An id above every id read is unknown, not deleted. highestReadId only grows. An event
        // skipped for lacking a source also counts as deleted, because its id still raised
        // highestReadId.
        return id <= highestReadId && findEvent(events, id) == null;
    }

    /**
     * Reads the events again and tells the observers, per source, what changed since the last
     * read.
     */
    @Override
    public synchronized void refresh() {
        // The method is synchronized so two refreshes cannot both compare against the same old
        // list. Readers that are not locked see either the whole old list or the whole new one.
        List<Event> oldEvents = events;
        List<Event> newEvents = readEvents();
        events = newEvents;
        notifyChanges(oldEvents, newEvents);
    }

    @Override
    public int getIndexOfEvent(final Event event) {
        // indexOf gives -1 when the event's AEA is disabled or the event is no longer held.
        return getShownEvents(event.getSource().getPackageName()).indexOf(event);
    }

    @Override
    public Event getLatestAddedUnreadEvent() {
        List<Event> latestEvents = getLatestAddedUnreadEvents(1);
        if (latestEvents.isEmpty()) {
            return null;
        }
        return latestEvents.get(0);
    }

    @Override
    public ArrayList<Event> getLatestAddedUnreadEvents(final int limit) {
        return getLatestAddedUnreadEvents(limit, 0);
    }

    /**
     * Gets the unread events of the AEAs shown in the new event flow whose id is above the given
     * one, newest added first. The id of the newest event fetched is stored as the last fetched
     * event id, where the next connection starts from.
     *
     * @param limit maximum number of events to fetch
     * @param offset only events with a higher id are fetched
     * @return the events
     */
    @Override
    public ArrayList<Event> getLatestAddedUnreadEvents(final int limit, final int offset) {
        ArrayList<Event> latestEvents = new ArrayList<Event>();
        for (Event event : getUnreadEvents(getShownEvents(null))) {
            // The offset is exclusive: with offset 7, only ids 8 and above are kept.
            if (event.getLwmId() > offset
                    && ahaSettings.isAeaShownInNewEventFlow(event.getSource().getPackageName())) {
                latestEvents.add(event);
            }
        }
        // Sort by id, then trim from the end. For example, ids 5, 9 and 7 with limit 2 keep 9 and
        // 7. A limit of 0 leaves the list empty.
        Collections.sort(latestEvents, latestAddedFirst);
        while (latestEvents.size() > limit) {
            latestEvents.remove(latestEvents.size() - 1);
        }
        if (!latestEvents.isEmpty()) {
            // Only the highest id returned is stored. When no event qualifies, the stored id is
            // left as it was.
            ahaSettings.setLastFetchedEventId(latestEvents.get(0).getLwmId());
        }
        return latestEvents;
    }

    /**
     * Gets the events of enabled AEAs.
     *
     * @param sourcePackage the package to limit to, or null for all
     * @return the events, newest published first
     */
    private List<Event> getShownEvents(final String sourcePackage) {
        List<Event> shownEvents = new ArrayList<Event>();
        // The volatile field is read once at the start of the loop, so the whole walk uses one
        // list even if a refresh swaps it meanwhile.
        for (Event event : events) {
            String packageName = event.getSource().getPackageName();
            // A null package matches every source.
            if ((sourcePackage == null || sourcePackage.equals(packageName))
                    && ahaSettings.isAeaEnabled(packageName)) {
                shownEvents.add(event);
            }
        }
        return shownEvents;
    }

    private static List<Event> getUnreadEvents(final List<Event> fromEvents) {
        List<Event> unreadEvents = new ArrayList<Event>();
        for (Event event : fromEvents) {
            if (!event.isRead()) {
                unreadEvents.add(event);
            }
        }
        return unreadEvents;
    }

    private static Event findEvent(final List<Event> fromEvents, final int id) {
        for (Event event : fromEvents) {
            if (event.getLwmId() == id) {
                return event;
            }
        }
        return null;
    }

    /**
     * Reads all event rows. Rows that fail to build, and events whose source is not found, are
     * logged and left out.
     *
     * @return the events, newest published first
     */
    private List<Event> readEvents() {
        List<Event> readEvents = new ArrayList<Event>();
        Map<Integer, Source> sources = new HashMap<Integer, Source>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Notification.Event.URI, null, null, null, null);
            // A null cursor reads as no events, and an empty list is returned.
            while (cursor != null && cursor.moveToNext()) {
                try {
                    Event event = createEventFromCursorRow(cursor, sources);
                    // The highest id is raised even for rows skipped below, so isEventDeleted
                    // treats them as known ids.
                    highestReadId = Math.max(highestReadId, event.getLwmId());
                    if (event.getSource() != null) {
                        readEvents.add(event);
                    } else {
                        AhaLog.d("Skipped event %d, its source is not found.", event.getLwmId());
                    }
                } catch (Exception e) {
                    // A failing row is skipped, so one bad row does not stop the read of the
                    // others.
                    AhaLog.d(e, "Failed getting event.");
                }
            }
        } finally {
            // The cursor is closed even if the loop throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(readEvents, new Comparator<Event>() {
            @Override
            public int compare(final Event lhs, final Event rhs) {
                return lhs.compare(rhs);
            }
        });
        AhaLog.d("Read %d events.", readEvents.size());
        return readEvents;
    }

    /**
     * Column names must match the notification event table. A missing display name is read from
     * the contact the event refers to, if any.
     */
    private Event createEventFromCursorRow(final Cursor cursor, final Map<Integer, Source> sources) {
        int lwmId = cursor.getInt(cursor.getColumnIndex("_id"));
        int sourceId = cursor.getInt(cursor.getColumnIndex("sourceId"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String message = cursor.getString(cursor.getColumnIndex("message"));
        long publishedTime = cursor.getLong(cursor.getColumnIndex("publishedTime"));
        int readStatus = cursor.getInt(cursor.getColumnIndex("readStatus"));
        String eventImageUri = cursor.getString(cursor.getColumnIndex("eventImageUri"));
        String profileImageUri = cursor.getString(cursor.getColumnIndex("profileImageUri"));
        String displayName = cursor.getString(cursor.getColumnIndex("displayName"));
        String contactsReference = cursor.getString(cursor.getColumnIndex("contactsReference"));
        // The contact is read only when the row has no display name of its own.
        if (displayName == null && contactsReference != null) {
            displayName = ContactReader.readDisplayName(contentResolver, contactsReference);
        }
        // Each source is looked up once per read.
        Source source = sources.get(sourceId);
        if (source == null) {
            source = sourceProvider.getSourceById(sourceId);
            sources.put(sourceId, source);
        }
        return new Event(lwmId, source, title, message, publishedTime, readStatus, eventImageUri,
                profileImageUri, imageFactory, displayName, contactsReference);
    }

    /**
     * Tells the observers what changed for each source of an enabled AEA: new unread events
     * (only for AEAs shown in the new event flow; for others they count as old events added),
     * all events deleted, old events added or deleted, or else a changed unread count.
     */
    private void notifyChanges(final List<Event> oldEvents, final List<Event> newEvents) {
        // The map is keyed by package, so each source is handled once. The order is first seen,
        // old events first, and a new event's Source replaces the old object for that package.
        Map<String, Source> sources = new LinkedHashMap<String, Source>();
        for (Event event : oldEvents) {
            sources.put(event.getSource().getPackageName(), event.getSource());
        }
        for (Event event : newEvents) {
            sources.put(event.getSource().getPackageName(), event.getSource());
        }
        for (Map.Entry<String, Source> entry : sources.entrySet()) {
            String packageName = entry.getKey();
            Source source = entry.getValue();
            if (!ahaSettings.isAeaEnabled(packageName)) {
                continue;
            }
            List<Event> before = getSourceEvents(oldEvents, packageName);
            List<Event> after = getSourceEvents(newEvents, packageName);
            boolean unreadAdded = false;
            boolean readAdded = false;
            for (Event event : after) {
                // An event counts as added when the old list holds no equal event, and as deleted
                // in the reverse case.
                if (!before.contains(event)) {
                    if (event.isRead()) {
                        readAdded = true;
                    } else {
                        unreadAdded = true;
                    }
                }
            }
            boolean deleted = false;
            for (Event event : before) {
                if (!after.contains(event)) {
                    deleted = true;
                }
            }
            // Only one notification is sent per source, and the order decides which. For example,
            // one new unread event plus the deletion of all the others reports only the new unread
            // event. For AEAs not in the new event flow, the new unread event falls through to the
            // old-events notification.
            if (unreadAdded && ahaSettings.isAeaShownInNewEventFlow(packageName)) {
                notifyObserverEventNewUnreadEventAdded(source);
            } else if (deleted && after.isEmpty()) {
                notifyObserversAllEventsDeleted(source);
            } else if (unreadAdded || readAdded || deleted) {
                notifyObserversOldEventAddedOrDeleted(source);
            } else if (getUnreadEvents(before).size() != getUnreadEvents(after).size()) {
                notifyObserversUnreadCountChanged(source);
            }
        }
    }

    private static List<Event> getSourceEvents(final List<Event> fromEvents,
            final String packageName) {
        List<Event> sourceEvents = new ArrayList<Event>();
        for (Event event : fromEvents) {
            if (packageName.equals(event.getSource().getPackageName())) {
                sourceEvents.add(event);
            }
        }
        return sourceEvents;
    }
}
