/*
 * Watches the extension and API registration tables and refreshes the AeaProvider once changes
 * stop. Both observers call postDelayedExtensionsRunner, which cancels any pending
 * getExtensionsRunner and posts it again 500 ms later. A run of changes in either table therefore
 * ends in one refresh. Unlike the event and source observers, both observers stay registered while
 * a refresh waits.
 */
package com.sonyericsson.j2.contentobservers;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.AeaProvider;

/**
 * Registrator for content observers of extensions.
 */
public class ExtensionsContentObserver {

    private final ContentResolver contentResolver;
    private final AeaProvider aeaProvider;
    private final Handler handler;
    
    /**
     * The same instance is reused on every post, so removeCallbacks can find and cancel the
     * pending run.
     */
    Runnable getExtensionsRunner = new Runnable() {
        @Override
        public void run() {
            AhaLog.d("Handling ExtensionTable change, syncing...");
            aeaProvider.refresh();
        }
    };
    
    private final ContentObserver apiRegistrationObserver;
    private final ContentObserver extensionsObserver;

    public ExtensionsContentObserver(final Handler handler,
            final ContentResolver contentResolver, final AeaProvider aeaProvider) {
        this.handler = handler;
        this.contentResolver = contentResolver;
        this.aeaProvider = aeaProvider;
        apiRegistrationObserver = new ContentObserver(handler) {

            @Override
            public void onChange(final boolean selfChange) {
                AhaLog.d("Detected change in %s.", Registration.ApiRegistration.URI);
                postDelayedExtensionsRunner();
            }
        };

        extensionsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(final boolean selfChange) {
                AhaLog.d("Detected change in %s.", Registration.Extension.URI);
                postDelayedExtensionsRunner();
            }
        };

    }

    /**
     * Observe changes to both API table and extensions table.
     */
    public void register() {
        contentResolver.registerContentObserver(Registration.Extension.URI, true,
                extensionsObserver);
        contentResolver.registerContentObserver(Registration.ApiRegistration.URI, true,
                apiRegistrationObserver);

        // Both dispatches share one runner, so the initial sync on register yields a single
        // refresh after 500 ms.
        apiRegistrationObserver.dispatchChange(true);
        extensionsObserver.dispatchChange(true);
    }

    /**
     * Stop observing changes to both API table and extensions table.
     */
    public void unregister() {
        contentResolver.unregisterContentObserver(apiRegistrationObserver);
        contentResolver.unregisterContentObserver(extensionsObserver);
    }

    private void postDelayedExtensionsRunner() {
        AhaLog.d("Posting delayed runner.", Registration.Extension.URI);
        // Removing first restarts the delay: changes at 0 ms and 300 ms give one refresh at 800
        // ms.
        handler.removeCallbacks(getExtensionsRunner);
        handler.postDelayed(getExtensionsRunner, 500);
    }
}
