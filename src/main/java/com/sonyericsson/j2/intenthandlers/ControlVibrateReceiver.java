/*
 * Forwards an AEA's vibrate broadcast to the accessory as an OpenAppVibrate command with the on
 * time, off time and repeat count from the intent.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.commands.OpenAppVibrate;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

public class ControlVibrateReceiver extends AeaIntentReceiver {

    private final AhaCommandSender ahaCommandSender;

    public ControlVibrateReceiver(AeaProvider aeaProvider, AhaCommandSender ahaCommandSender) {
        super(aeaProvider);
        this.ahaCommandSender = ahaCommandSender;
    }

    @Override
    public void onReceive(Aea aea, Intent intent) {
        // A missing extra becomes 0. For example, an intent with only on_duration 500 sends (500,
        // 0, 0). No controlling check is made before sending.
        int onDuration = intent.getIntExtra("on_duration", 0);
        int offDuration = intent.getIntExtra("off_duration", 0);
        int repeats = intent.getIntExtra("repeats", 0);
        ahaCommandSender.sendCommand(new OpenAppVibrate(onDuration, offDuration, repeats));
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("com.sonyericsson.extras.aef.control.VIBRATE");
    }

}
