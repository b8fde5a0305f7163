/*
 * Listens for AEA LED requests. After the base class's package and AEA checks pass, the handler
 * below takes no further action.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

/**
 * The AEA has requested the Led indicator.
 */
public class ControlLedReceiver extends AeaIntentReceiver {

    public ControlLedReceiver(AeaProvider aeaProvider, AhaCommandSender ahaCommandSender) {
        super(aeaProvider);
    }

    @Override
    public void onReceive(Aea aea, Intent intent) {
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("com.sonyericsson.extras.aef.control.LED");
    }

}
