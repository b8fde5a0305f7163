/*
 * Wraps another EventProvider and keeps the last few results of getEvent and getUnreadEvent in one
 * small map, forwarding every other call unchanged. Package lookups and unread lookups share this
 * map under different key forms. The map is emptied on refresh() and whenever the settings report
 * that an extension was enabled or disabled, so later lookups go back to the wrapped provider.
 */
package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Event provider decorator that caches the most recently fetched events.
 */
public class CachingEventProvider extends EventProvider {
    private final EventProvider eventProvider;
    /**
     * Created with the default LinkedHashMap constructor, so entries keep insertion order and a
     * get does not move an entry; eviction drops the entry stored first, not the one used least
     * recently.
     */
    private static class EventCache extends LinkedHashMap<String, Event> {
        private static int MAX_CACHED_ENTRIES = 5;
        private static final long serialVersionUID = 2764844822199323929L;

        @Override
        protected boolean removeEldestEntry(final Map.Entry<String, Event> eldest) {
            // Checked after each put: once a sixth distinct key is stored, the oldest entry is
            // removed, so at most five stay cached.
            return size() > MAX_CACHED_ENTRIES;
        }
    }
    private final EventCache cachedEvents;

    /**
     * Create cache.
     *
     * @param backupEventProvider Event provider to decorate with cache.
     * @param ahaSettings settings for this aea
     */
    public CachingEventProvider(final EventProvider backupEventProvider,
            final AhaSettings ahaSettings) {
        eventProvider = backupEventProvider;
        cachedEvents = new EventCache();

        // All settings callbacks but onAeaEnabledDisabled are empty; the cache is cleared for any
        // package that is enabled or disabled, not just the one named.
        ahaSettings.addObserver(new AhaSettings.AhaSettingsObserver() {

            @Override
            public void onTtsLanguageChanged() {

            }

            @Override
            public void onWidgetEnabledDisabled(final String packageName) {

            }

            @Override
            public void onTtsEnabledChanged() {

            }

            @Override
            public void onShowAeaInNewEventFlowChanged(final String packageName) {

            }

            @Override
            public void onHideNameChanged() {

            }

            @Override
            public void onCallNotificationChanged() {

            }

            @Override
            public void onAeaEnabledDisabled(final String packageName) {
                cachedEvents.clear();
            }

        });
    }

    @Override
    public void addObserver(final EventObserver observer) {
        // Observers are registered on the wrapped provider, so change notifications come straight
        // from it.
        eventProvider.addObserver(observer);
    }

    @Override
    public void removeObserver(final EventObserver observer) {
        eventProvider.removeObserver(observer);
    }

    @Override
    public Event getEvent(final String packageName, final int index) {
        // Package name and index are joined by a ':', which no package name holds, so "app1" at 2
        // and "app" at 12 get keys of their own.
        String key = packageName + ":" + index;
        Event event = cachedEvents.get(key);
        // A null result is stored too, but get then returns null again, so a missing event is
        // fetched from the wrapped provider on every call.
        if (event == null) {
            event = eventProvider.getEvent(packageName, index);
            cachedEvents.put(key, event);
        }
        return event;
    }

    @Override
    public Event getUnreadEvent(final int index) {
        // Unread event keys are the bare index and share this map with package keys, which all
        // hold a ':'.
        String key = String.valueOf(index);
        // Index 3 is stored under "3", while event 3 of a package is stored under the package name
        // followed by ":3".
        Event event = cachedEvents.get(key);
        if (event == null) {
            event = eventProvider.getUnreadEvent(index);
            cachedEvents.put(key, event);
        }
        return event;
    }

    @Override
    public int getIndexOfFirstEventToShow(final String packageName) {
        return eventProvider.getIndexOfFirstEventToShow(packageName);
    }

    @Override
    public int getIndexOfEvent(final Event event) {
        return eventProvider.getIndexOfEvent(event);
    }

    @Override
    public void refresh() {
        // The cache is cleared before the wrapped provider refreshes, so no entry from before the
        // refresh remains.
        cachedEvents.clear();
        eventProvider.refresh();
    }

    @Override
    public int getTotalEventCount(final String packageName) {
        // Counts are never cached; every count query goes to the wrapped provider.
        return eventProvider.getTotalEventCount(packageName);
    }

    @Override
    public int getTotalEventCount() {
        return eventProvider.getTotalEventCount();
    }

    @Override
    public int getUnreadEventCount(final String packageName) {
        return eventProvider.getUnreadEventCount(packageName);
    }

    @Override
    public int getUnreadEventCount() {
        return eventProvider.getUnreadEventCount();
    }

    @Override
    public void markEventAsRead(final Event event) {
        eventProvider.markEventAsRead(event);
    }

    @Override
    public void markEventsAsRead(final List<Event> readEvents) {
        eventProvider.markEventsAsRead(readEvents);
    }

    @Override
    public Event getLatestAddedUnreadEvent() {
        return eventProvider.getLatestAddedUnreadEvent();
    }

    @Override
    public ArrayList<Event> getLatestAddedUnreadEvents(final int maxEvents) {
        return eventProvider.getLatestAddedUnreadEvents(maxEvents);
    }

    @Override
    public ArrayList<Event> getLatestAddedUnreadEvents(final int maxEvents,
            final int ignoreEventsAfterThisEventId) {
        return eventProvider.getLatestAddedUnreadEvents(maxEvents, ignoreEventsAfterThisEventId);
    }

    @Override
    public Event getEventById(final int eventId) {
        return eventProvider.getEventById(eventId);
    }

    @Override
    public boolean isEventDeleted(final int lwmId) {
        return eventProvider.isEventDeleted(lwmId);
    }
}
