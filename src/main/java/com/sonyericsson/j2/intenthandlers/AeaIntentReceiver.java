/*
 * Base for receivers of broadcasts from AEAs. It drops intents not addressed to this package,
 * intents without an aea_package_name extra, and intents from AEAs the provider doesn't know. Only
 * then does it pass the resolved Aea to the subclass's onReceive.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

public abstract class AeaIntentReceiver extends BroadcastReceiver {

    private final AeaProvider aeaProvider;

    protected AeaIntentReceiver(AeaProvider aeaProvider) {
        this.aeaProvider = aeaProvider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("aea_package_name");
        // For an intent without an explicit package, getPackage() returns null, and
        // String.equals(null) is false, so the intent is ignored.
        boolean isSentFromOurPackage = context.getPackageName().equals(intent.getPackage());
        if (!isSentFromOurPackage) {
            return;
        }
        if (packageName == null) {
            AhaLog.d("Received AEA intent without packageName, ignoring.");
            return;
        }
        AhaLog.d("Received %s from AEA %s.", intent.getAction(), packageName);
        Aea aea = aeaProvider.getAea(packageName);
        if (aea == null) {
            AhaLog.d("Unknown AEA, ignoring.");
            return;
        }
        onReceive(aea, intent);
    }

    public void register(Context context) {
        // Each call registers with a fresh filter from getIntentFilter().
        context.registerReceiver(this, getIntentFilter());
    }

    public abstract IntentFilter getIntentFilter();

    public abstract void onReceive(Aea aea, Intent intent);
}
