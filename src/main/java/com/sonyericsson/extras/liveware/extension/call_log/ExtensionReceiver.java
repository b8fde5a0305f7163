/*
 * Forwards every broadcast it receives to CallLogService, starting the service with the same
 * intent and its action and extras.
 */
package com.sonyericsson.extras.liveware.extension.call_log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.Dbg;

/**
 * Generic BroadcastReceiver which dispatches any intents it receives
 * to the CallLogService.
 */
public class ExtensionReceiver extends BroadcastReceiver {

    public ExtensionReceiver() {
        // The log tag is set in the constructor, so the log line in onReceive already carries the
        // extension's tag.
        Dbg.setLogTag(CallLogExtension.LOG_TAG);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Dbg.d("onReceive: " + intent.getAction());
        intent.setClass(context, CallLogService.class);
        context.startService(intent);
    }
}
