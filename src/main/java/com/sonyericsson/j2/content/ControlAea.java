package com.sonyericsson.j2.content;

import com.sonyericsson.j2.commands.OpenAppKeyEvent;
import com.sonyericsson.j2.commands.OpenAppTouchPoint;

/**
 * Control AEA navigation interface.
 */
public class ControlAea {
    private final Aea mAea;
    private final ControlImageQueue mControlImageQueue;
    /**
     * Starts paused, so the first resume() runs onResume while a pause() before any resume does
     * nothing.
     */
    private boolean isPaused = true;

    /**
     * Create a ControlApp.
     *
     * @param aea AEA to use the ControlAea with
     */
    public ControlAea(final Aea aea) {
        mAea = aea;
        mControlImageQueue = new ControlImageQueue();
    }

    /**
     * Returns a image queue of control images, these images would be used to render graphics to
     * AEA.
     *
     * @return image queue
     */
    public ControlImageQueue getControlImageQueue() {
        return mControlImageQueue;
    }

    /**
     * Starts the control, clearing any queued images.
     */
    public void start() {
        // start() does not change the paused flag; only pause() and resume() do.
        mControlImageQueue.clearQueue();
        onControlStart();
    }

    /**
     * Stops the control.
     */
    public void stop() {
        onStop();
    }

    /**
     * Pauses the control if it is not already paused.
     */
    public void pause() {
        if (!isPaused) {
            isPaused = true;
            // The queue is cleared before the callback so images queued while in the old state are
            // not sent.
            mControlImageQueue.clearQueue();
            onPause();
        }
    }

    /**
     * Resumes the control if it is paused.
     */
    public void resume() {
        if (isPaused) {
            isPaused = false;
            mControlImageQueue.clearQueue();
            onResume();
        }
    }

    /**
     * Returns if application is paused.
     *
     * @return true if paused, other wise false.
     */
    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Handles a swipe.
     *
     * @param touchPoint touched point
     */
    public void swipe(final OpenAppTouchPoint touchPoint) {
        onSwipe(touchPoint);
    }

    /**
     * Handles a touch.
     *
     * @param touchPoint touched point
     */
    public void touch(final OpenAppTouchPoint touchPoint) {
        onTouch(touchPoint);
    }

    /**
     * Handles a key press.
     *
     * @param keyEvent key event
     */
    public void pressKey(final OpenAppKeyEvent keyEvent) {
        onKeyPress(keyEvent);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        try {
            final ControlAea other = (ControlAea)obj;
            // Equality follows the wrapped AEA, which for BaseAea means the same package name; a
            // null argument throws NullPointerException rather than returning false.
            equals = other.mAea.equals(mAea);
        } catch (final ClassCastException e) {
            // Fall through intended for catch clause
        }
        return equals;
    }

    /**
     * Returns the AEA associated with this ControlAea
     *
     * @return Aea
     */
    public Aea getAea() {
        return mAea;
    }

    /**
     * Override to get notified when control AEA starts to show it self on screen.
     */
    protected void onControlStart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onSwipe(final OpenAppTouchPoint touchPoint) {
    }

    protected void onTouch(final OpenAppTouchPoint touchPoint) {
    }

    protected void onKeyPress(final OpenAppKeyEvent keyEvent) {
    }

    /**
     * Returns true if controlling package is the same as supplied.
     *
     * @param pkgName package name to check control status on
     * @return true if controlling, otherwise false.
     */
    public boolean isControlling(final String pkgName) {
        // Exact, case-sensitive match; a null pkgName gives false.
        return mAea.getPackageName().equals(pkgName);
    }
}
