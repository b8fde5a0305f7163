/*
 * Handles the control clear-display broadcast. An empty image is queued only when the control
 * stack reports the sending AEA as controlling. Requests from any other AEA are logged and
 * dropped.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.EmptyControlImage;

public class ControlClearScreenReceiver extends AeaIntentReceiver {

    private final ControlLevelAeaStack mControlAeaStack;

    public ControlClearScreenReceiver(AeaProvider aeaProvider,
            final ControlLevelAeaStack controlAeaStack) {
        super(aeaProvider);
        mControlAeaStack = controlAeaStack;
    }

    @Override
    public void onReceive(Aea aea, Intent intent) {
        if (mControlAeaStack.isControlling(aea)) {
            // The clear is sent through the same enqueue call that display data uses, rather than
            // by a separate command.
            mControlAeaStack.enqueueControlImage(new EmptyControlImage());
        } else {
            AhaLog.d("Ignored clear screen from %s, not controlling.", aea.getName());
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("com.sonyericsson.extras.aef.control.CLEAR_DISPLAY");
    }
}
