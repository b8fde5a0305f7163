/*
 * Turns an AEA's stop-vibrate broadcast into a vibrate command for the accessory.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.commands.OpenAppVibrate;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

public class ControlStopVibrateReceiver extends AeaIntentReceiver {

    private final AhaCommandSender ahaCommandSender;

    public ControlStopVibrateReceiver(AeaProvider aeaProvider, AhaCommandSender ahaCommandSender) {
        super(aeaProvider);
        this.ahaCommandSender = ahaCommandSender;
    }

    @Override
    public void onReceive(Aea aea, Intent intent) {
        // Stop is sent as a vibrate command with zero on time, zero off time and zero repeats. It
        // is sent for any known AEA, with no controlling check.
        ahaCommandSender.sendCommand(new OpenAppVibrate(0, 0, 0));
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("com.sonyericsson.extras.aef.control.STOP_VIBRATE");
    }
}
