/*
 * Watches the event table at Notification.Event.URI and refreshes the EventProvider after changes
 * settle. The first change detaches the observer and schedules EventRunner on the handler one
 * second later. The runner attaches the observer again, refreshes and clears isChangeQueued, so a
 * burst of changes costs one refresh.
 */
package com.sonyericsson.j2.contentobservers;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.EventProvider;

/**
 * Registrator for content observers of events.
 */
public class EventsContentObserver extends ContentObserver {

    private final ContentResolver contentResolver;
    private final EventProvider eventProvider;
    private final Handler handler;
    boolean isChangeQueued = false;
    Runnable getEventsRunner = new EventRunner();
    
    public EventsContentObserver(final Handler handler, AhaEngine engine) {
        super(handler);
        
        this.handler = handler;
        this.contentResolver = engine.getContentResolver();
        this.eventProvider = engine.getEventProvider();
    }

    /**
     * Observe events.
     */
    public void register() {
        registerContentObserver();
        // dispatchChange delivers onChange through the handler, which schedules the first refresh
        // right after registering.
        dispatchChange(true);
    }

    /**
     * Stop observing events.
     */
    public void unregister() {
        // A pending refresh would register the observer again, so it is dropped too.
        handler.removeCallbacks(getEventsRunner);
        isChangeQueued = false;
        unregisterContentObserver();
    }

    private void registerContentObserver() {
        contentResolver.registerContentObserver(Notification.Event.URI, true, this);
    }

    private void unregisterContentObserver() {
        contentResolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(final boolean selfChange) {
        AhaLog.d("%s change detected.", Notification.Event.URI);
        if (!isChangeQueued) {
            unregisterContentObserver();
            isChangeQueued = true;
            handler.removeCallbacks(getEventsRunner);
            handler.postDelayed(getEventsRunner, 1000);
            AhaLog.d("Posting delayed runner.");
        }
    }
    
    class EventRunner implements Runnable{
    	@Override
        public void run() {
            // Registering before the refresh means a change made during it is noticed. Its
            // onChange is posted to this same handler, so it runs after isChangeQueued is cleared
            // and queues another refresh.
            registerContentObserver();
            eventProvider.refresh();
            isChangeQueued = false;
    	}
    }
}
