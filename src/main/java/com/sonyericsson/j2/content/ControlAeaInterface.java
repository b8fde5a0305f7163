package com.sonyericsson.j2.content;

import com.sonyericsson.j2.commands.OpenAppTouchPoint;

/**
 * Intents sent to a control AEA.
 *
 */
public interface ControlAeaInterface {
    /**
     * ControlAea error
     *
     * Error for control;
     */
    void sendControlErrorIntent();

    /**
     * ControlAea intent.
     *
     * brodcast action when key event occurs.
     *
     * @param keyCode key code
     * @param action event action
     */
    void sendControlKeyEventIntent(int keyCode, int action);

    /**
     * ControlAea intent.
     *
     * brodcast action when pause request recieved
     */
    void sendControlPauseIntent();

    /**
     * ControlAea intent.
     *
     * brodcast action when start request recieved
     */
    void sendControlStartIntent();

    /**
     * ControlAea intent.
     *
     * brodcast action when stop request recieved
     */
    void sendControlStopIntent();

    /**
     * ControlAea intent.
     *
     * brodcast action when swipe event occurs
     *
     * @param touchPoint touched point
     */
    void sendControlSwipeEventIntent(OpenAppTouchPoint touchPoint);

    /**
     * ControlAea intent.
     *
     * brodcast action when touch event occurs
     *
     * @param touchPoint touched point
     */
    void sendControlTouchEventIntent(OpenAppTouchPoint touchPoint);
}
