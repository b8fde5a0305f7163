package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A general base class for event providers.
 */
public abstract class EventProvider {

    /**
     * Guarded by this provider's monitor; observers are called while the lock is held.
     */
    private final ArrayList<EventObserver> observers = new ArrayList<EventObserver>();

    /**
     * Add event observer.
     * @param observer the observer to add.
     */
    public synchronized void addObserver(final EventObserver observer) {
        // Duplicates are allowed, and an observer added twice is notified twice.
        observers.add(observer);
    }

    /**
     * Removes an observer.
     * @param observer the observer to remove.
     */
    public synchronized void removeObserver(final EventObserver observer) {
        // Removes only one occurrence of the observer.
        observers.remove(observer);
    }

    /**
     * Notifies observers that a new event has been added.
     * @param source the event source
     */
    protected synchronized void notifyObserverEventNewUnreadEventAdded(final Source source) {
        // Events with a null source are dropped and only logged, so observers never receive a null
        // source.
        if (!invalidSource(source)) {
            // Observers run while the lock is held; one that adds or removes observers from
            // another thread waits, and one that does so from inside the callback makes the loop
            // throw ConcurrentModificationException.
            for (EventObserver observer : observers) {
                AhaLog.d("Notifying observer: %s", observer.toString());
                observer.onUnreadEventsAdded(source);
            }
        }
    }

    /**
     * Notifies observers that an old event has been added or deleted.
     * @param source the event source
     */
    protected synchronized void notifyObserversOldEventAddedOrDeleted(final Source source) {
        if (!invalidSource(source)) {
            for (EventObserver observer : observers) {
                observer.onOldEventsAddedOrDeleted(source);
            }
        }
    }

    /**
     * Notifies observers that no events are left.
     * @param source the event source
     */
    protected synchronized void notifyObserversAllEventsDeleted(final Source source) {
        if (!invalidSource(source)) {
            for (EventObserver observer : observers) {
                observer.onAllEventsDeleted(source);
            }
        }
    }

    /**
     * Notifies observers that the unread event count has changed.
     * @param source the event source
     */
    protected synchronized void notifyObserversUnreadCountChanged(final Source source) {
        if (!invalidSource(source)) {
            for (EventObserver observer : observers) {
                observer.onUnreadCountChanged(source);
            }
        }
    }

    private boolean invalidSource(final Source source) {
        boolean result = false;

        if (source == null) {
            AhaLog.d("Invalid source detected.");
            result = true;
        }

        return result;
    }

    /**
     * Gets the event at an index.
     * @param eventIndex the event index
     * @param sourcePackage the source package
     * @return the event, null in case argument does not apply for provider or of invalid argument.
     */
    public abstract Event getEvent(String sourcePackage, int eventIndex);

    /**
     * Get unread event.
     * @param eventIndex the event index
     * @return the event
     */
    public abstract Event getUnreadEvent(int eventIndex);

    /**
     * Gets the index of the first event to show in the widget.
     * @param sourcePackageName the package name of the source of the first read event in the list
     * @return the index of the first event.
     */
    public abstract int getIndexOfFirstEventToShow(String sourcePackageName);

    /**
     * Marks a list of events as read by the user.
     * @param events the list of events to mark as read
     */
    public abstract void markEventsAsRead(List<Event> events);

    /**
     * Marks an event as read by the user.
     *
     * @param event
     *            The events to be marked as read.
     */
    public abstract void markEventAsRead(Event event);

    /**
     * Get the number of unread events in the provider.
     * @param sourcePackage A package name to limit the search to, or null if all sources
     * should be included.
     * @return The number of unread events in the provider.
     */
    public abstract int getUnreadEventCount(String sourcePackage);

    /**
     * Get the number of unread events in all providers.
     * @return The number of unread events in all providers.
     */
    public abstract int getUnreadEventCount();

    /**
     * Gets the total number of events in this provider belonging to a AEA connected to this device.
     * @param sourcePackage A package name to limit the search to, or null if all sources
     * should be included.
     * @return the total number events in this provider
     */
    public abstract int getTotalEventCount(String sourcePackage);

    /**
     * Gets the total number of events in this provider belonging to a AEA connected to this device.
     * @return the total number events in this provider
     */
    public abstract int getTotalEventCount();

    /**
     * Get the event with the specified id.
     * @param id the id of the event to return.
     * @return The event, or null if not found.
     */
    public abstract Event getEventById(int id);

    /**
     * Check if a specified id corresponds to an event that has been deleted.
     * @param id the id to check
     * @return true if event with id has been deleted false if the id does not exist
     */
    public abstract boolean isEventDeleted(int id);

    /**
     * Force refresh of event data. Can be used to refresh data that isn't detected automatically
     * with observers.
     */
    public abstract void refresh();

    /**
     * Checks for index of specified event.
     * @param event the event to check for
     * @return the index
     */
    public abstract int getIndexOfEvent(Event event);

    /**
     * Get the latest added unread event.
     * @return the latest added unread event
     */
    public abstract Event getLatestAddedUnreadEvent();

    /**
     * Get list of latest added unread events.
     * @param limit maximum number of event to fetch
     * @return list containing events. Event with lowest index corresponds to the latest added event.
     */
    public abstract ArrayList<Event> getLatestAddedUnreadEvents(int limit);

    /**
     * Get list of latest added unread events.
     * @param limit maximum number of event to fetch
     * @param offset the offset to start from
     * @return list containing events. Event with lowest index corresponds to the latest added event.
     */
    public abstract ArrayList<Event> getLatestAddedUnreadEvents(int limit, int offset);

}
