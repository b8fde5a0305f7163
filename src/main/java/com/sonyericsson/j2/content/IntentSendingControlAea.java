/*
 * Turns the control lifecycle callbacks and input events from ControlAea into intents sent through
 * the wrapped Aea. Each overridden hook hands off to a private helper. Start, stop, pause and
 * resume send a bare action string. Touch, swipe and key events build an Intent that carries the
 * event data as extras. All sending goes through the same Aea instance that is also given to the
 * superclass.
 */
package com.sonyericsson.j2.content;

import android.content.Intent;

import com.sonyericsson.j2.commands.OpenAppKeyEvent;
import com.sonyericsson.j2.commands.OpenAppTouchPoint;

/**
 * The IntentSendingControlAea implementation of ControlAea will send AEA
 * intents when the ControlAea is called. Which intents that are sent depends of
 * the interface methods invoked for this class.
 */
public class IntentSendingControlAea extends ControlAea {

    /** The internal AEA */
    private Aea mAea;

    /**
     * Creates a new IntentSendingControlAea.
     * 
     * @param aea The internal Aea.
     */
    public IntentSendingControlAea(Aea aea) {
        super(aea);
        // Kept here so the private helpers can call sendIntent on the same instance the superclass
        // received.
        mAea = aea;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onControlStart() {
        sendControlStartIntent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        sendControlResumeIntent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        sendControlPauseIntent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        sendControlStopIntent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSwipe(OpenAppTouchPoint openAppTouchPoint) {
        sendControlSwipeEventIntent(openAppTouchPoint);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onTouch(OpenAppTouchPoint openAppTouchPoint) {
        sendControlTouchEventIntent(openAppTouchPoint);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onKeyPress(OpenAppKeyEvent keyEvent) {
        // Only the button id and event type are passed on, and the helper adds the current time as
        // the timestamp.
        sendControlKeyEventIntent(keyEvent.getButtonId(), keyEvent.getEventType());
    }

    private void sendControlStartIntent() {
        // The lifecycle helpers use the string overload of sendIntent and attach no extras, while
        // the event helpers below build a full Intent.
        mAea.sendIntent("com.sonyericsson.extras.aef.control.START");
    }

    private void sendControlStopIntent() {
        mAea.sendIntent("com.sonyericsson.extras.aef.control.STOP");
    }

    private void sendControlPauseIntent() {
        mAea.sendIntent("com.sonyericsson.extras.aef.control.PAUSE");
    }

    private void sendControlResumeIntent() {
        mAea.sendIntent("com.sonyericsson.extras.aef.control.RESUME");
    }

    private void sendControlTouchEventIntent(OpenAppTouchPoint openAppTouchPoint) {
        Intent intent = new Intent("com.sonyericsson.extras.aef.control.TOUCH_EVENT");
        intent.putExtra("action", openAppTouchPoint.getAction());
        // The timestamp is the time of sending, in milliseconds since the epoch, taken when the
        // intent is built rather than read from the touch point.
        intent.putExtra("timestamp", System.currentTimeMillis());
        intent.putExtra("x_pos", openAppTouchPoint.getX());
        intent.putExtra("y_pos", openAppTouchPoint.getY());
        mAea.sendIntent(intent);
    }

    private void sendControlSwipeEventIntent(OpenAppTouchPoint openAppTouchPoint) {
        Intent intent = new Intent("com.sonyericsson.extras.aef.control.SWIPE_EVENT");
        // A swipe carries only its direction, so the action and x/y position of the touch point
        // are not forwarded.
        intent.putExtra("direction", openAppTouchPoint.getDirection());
        mAea.sendIntent(intent);
    }

    private void sendControlKeyEventIntent(int buttonId, int eventType) {
        Intent intent = new Intent("com.sonyericsson.extras.aef.control.KEY_EVENT");
        // The button id goes out under key_code, so a receiver reads the button from that extra.
        intent.putExtra("event_type", eventType);
        intent.putExtra("timestamp", System.currentTimeMillis());
        intent.putExtra("key_code", buttonId);
        mAea.sendIntent(intent);
    }
}
