package com.sonyericsson.j2.content;

/**
 * This is a callback interface intended to keep track of the state changes of
 * the EventProvider to which this observer is attached.
 *
 */
public interface EventObserver {

    /**
     * This callback is called when old events have been added or removed from
     * an AEA.
     *
     * @param source The source of events.
     */
    void onOldEventsAddedOrDeleted(Source source);

    /**
     * This callback is called when new unread events have been added to an AEA.
     *
     * @param source The source of events.
     */
    void onUnreadEventsAdded(Source source);

    /**
     * This callback is called when all events has been deleted from an AEA.
     *
     *  @param source The source of events.
     */
    void onAllEventsDeleted(Source source);

    /**
     * This callback is called when the unread event count has changed.
     *
     * @param source the source of events
     */
    void onUnreadCountChanged(Source source);

}
