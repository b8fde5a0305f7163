/*
 * Broadcast receiver that registers itself for locale changes as soon as it is constructed and
 * forwards each change to the application's engine. The registering context is kept so that
 * unregister removes the receiver from that same context; calling unregister a second time makes
 * Android throw IllegalArgumentException.
 */
package com.sonyericsson.j2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class LanguageChangedReceiver extends BroadcastReceiver {

    private final Context context;

    public LanguageChangedReceiver(Context receiverContext) {
        context = receiverContext;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        receiverContext.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    /**
     * Because no handler was given at registration, this runs on the main thread of the
     * registering process.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AhaLog.d("Detected new language.");
        AhaEngine ahaEngine = ((Aha) context.getApplicationContext()).getAhaEngine();
        ahaEngine.onLanguageChanged();
    }

}
