/*
 * Forwards each broadcast intent unchanged to Context.sendBroadcast on the context given at
 * construction.
 */
package com.sonyericsson.j2;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the intents through the given context.
 */
public class AhaIntentSenderImpl implements AhaIntentSender {
    /**
     * Held for the object's lifetime; every broadcast goes out through it.
     */
    private final Context context;

    public AhaIntentSenderImpl(Context context) {
        this.context = context;
    }

    @Override
    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }
}
