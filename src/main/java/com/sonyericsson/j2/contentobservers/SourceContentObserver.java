/*
 * Watches the source table at Notification.Source.URI and, once changes settle, refreshes the
 * SourceProvider and then the EventProvider. The first change unregisters the observer and posts
 * SourceRunner one second later. The runner registers the observer again, refreshes both providers
 * and clears isChangeQueued.
 */
package com.sonyericsson.j2.contentobservers;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.SourceProvider;

/**
 * Registrator for content observers of sources.
 */
public class SourceContentObserver extends ContentObserver {

    private final ContentResolver contentResolver;
    private final SourceProvider sourceProvider;
    private final Handler handler;
    private final EventProvider eventProvider;
    boolean isChangeQueued = false;
    Runnable getSourceRunner = new SourceRunner();
    
    public SourceContentObserver(final Handler handler, AhaEngine engine) {
        super(handler);
        
        this.handler = handler;
        this.contentResolver = engine.getContentResolver();
        this.sourceProvider = engine.getSourceProvider();
        this.eventProvider = engine.getEventProvider();
    }

    /**
     * Observe sources.
     */
    public void register() {
        registerContentObserver();
        // Triggers an initial refresh of both providers through onChange.
        dispatchChange(true);
    }

    /**
     * Stop observing sources.
     */
    public void unregister() {
        // A pending refresh would register the observer again, so it is dropped too.
        handler.removeCallbacks(getSourceRunner);
        isChangeQueued = false;
        unregisterContentObserver();
    }

    private void registerContentObserver() {
        contentResolver.registerContentObserver(Notification.Source.URI, true, this);
    }

    private void unregisterContentObserver() {
        contentResolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(final boolean selfChange) {
        AhaLog.d("%s change detected.", Notification.Source.URI);
        if (!isChangeQueued) {
            // Detaching stops further notifications during the one-second wait. The refresh that
            // follows reads the table's latest state, so changes made during the wait are still
            // picked up.
            unregisterContentObserver();
            isChangeQueued = true;
            handler.removeCallbacks(getSourceRunner);
            handler.postDelayed(getSourceRunner, 1000);
            AhaLog.d("Posting delayed runner.");
        }
    }

    class SourceRunner implements Runnable{
    	@Override
        public void run() {
            // Re-registering first lets a change made during either refresh be delivered
            // afterwards on this handler, when isChangeQueued is false again.
            registerContentObserver();
            sourceProvider.refresh();
            eventProvider.refresh();
            isChangeQueued = false;
    	}
    }
}
