package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.commands.EventLevelStart;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.ControlLevelAeaStack;

/**
 * Receives widget enter next level intent.
 */
public class WidgetEnterNextLevelReceiver extends AeaIntentReceiver {

    private final AhaCommandSender ahaCommandSender;
    private final ControlLevelAeaStack mControlAeaStack;

    /**
     * Constructor
     * 
     * @param aeaProvider
     *            provider of the Aea this handler belongs to.
     * @param ahaCommandSender
     *            access point for sending messages to accessory.
     * @param controlAeaStack
     *            access point for AEA state information
     */
    public WidgetEnterNextLevelReceiver(final AeaProvider aeaProvider,
            final AhaCommandSender ahaCommandSender,
            final ControlLevelAeaStack controlAeaStack) {
        super(aeaProvider);
        this.ahaCommandSender = ahaCommandSender;
        mControlAeaStack = controlAeaStack;
    }

    @Override
    public void onReceive(final Aea starterAea, final Intent intent) {
        // An Aea that has events starts the level on the accessory at its first visible event. An
        // Aea with none instead starts its no-events view on the control stack.
        if(starterAea.getTotalEventCount() > 0){
            ahaCommandSender.sendCommand(new EventLevelStart(starterAea
                    .getIndexOfFirstEventToShow()));
        }
        else{
            // No command is sent to the accessory on this path, and the stack takes over.
            mControlAeaStack.startAea(starterAea.getNoEvents());
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("com.sonyericsson.extras.aef.widget.ENTER_NEW_LEVEL");
    }

}
