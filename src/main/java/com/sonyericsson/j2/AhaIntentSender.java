package com.sonyericsson.j2;

import android.content.Intent;

/**
 * Sends broadcast intents to the extensions.
 */
public interface AhaIntentSender {
    void sendBroadcast(Intent intent);
}
