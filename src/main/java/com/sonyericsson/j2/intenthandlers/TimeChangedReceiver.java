/*
 * Forwards each system time or time-zone change broadcast to the application's engine, which it
 * reaches through the application context of the context that delivers the broadcast.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaLog;

/**
 * Registers itself on construction for time and time zone changes, so each instance must be
 * unregistered exactly once with the same context.
 */
public class TimeChangedReceiver extends BroadcastReceiver {

    /**
     * Kept so that unregister uses the context the receiver was registered with.
     */
    private final Context context;

    public TimeChangedReceiver(Context receiverContext) {
        context = receiverContext;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        receiverContext.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AhaLog.d("Detected new time or time zone.");
        // The cast requires the application object to be an Aha; any other application class makes
        // this throw ClassCastException.
        AhaEngine ahaEngine = ((Aha) context.getApplicationContext()).getAhaEngine();
        ahaEngine.onTimeChanged();
    }

}
