/*
 * Forwards an AEA's screen-state request to the accessory as an OpenAppSetScreenstate command. It
 * does so only when the control stack reports that AEA as controlling, and otherwise logs the
 * request and ignores it.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.commands.OpenAppSetScreenstate;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.ControlLevelAeaStack;

public class ControlSetScreenStateReceiver extends AeaIntentReceiver {

    private final AhaCommandSender ahaCommandSender;
    private final ControlLevelAeaStack mControlAeaStack;

    public ControlSetScreenStateReceiver(AeaProvider aeaProvider,
                                         AhaCommandSender ahaCommandSender,
                                         ControlLevelAeaStack controlAeaStack) {
        super(aeaProvider);
        this.ahaCommandSender = ahaCommandSender;
        mControlAeaStack = controlAeaStack;
    }

    @Override
    public void onReceive(Aea aea, Intent intent) {
        // A missing screen_state extra becomes 0 and is sent as-is. The value is not range-checked
        // here.
        int screenstate = intent.getIntExtra("screen_state", 0);
        // The check follows the extra read, so the value is read even for an AEA that is then
        // ignored.
        if (mControlAeaStack.isControlling(aea)) {
            ahaCommandSender.sendCommand(new OpenAppSetScreenstate(screenstate));
        } else {
            AhaLog.d("Ignored screen set state screen state intent from %s, not controlling.",
                    aea.getName());
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("com.sonyericsson.extras.aef.control.SET_SCREEN_STATE");
    }
}
