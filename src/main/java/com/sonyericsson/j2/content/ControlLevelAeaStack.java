package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Class responsible for starting and switching between control mode applications
 * (control mode AEAs).
 */
public class ControlLevelAeaStack {
    private final Stack<ControlAea> controllingAeaStack = new Stack<ControlAea>();
    private final List<ControlLevelAeaStackObserver> observers
            = new LinkedList<ControlLevelAeaStack.ControlLevelAeaStackObserver>();
    private final AhaSettings mAhaSettings;

    /**
     * This is a callback interface intended to keep track of the state of this
     * ControlLevelAeaStack.
     *
     */
    public interface ControlLevelAeaStackObserver {
        /**
         * Called when an AEA is about to be started.
         *
         * @param controlAea The AEA that is about to be started.
         */
        void onAeaStarting(ControlAea controlAea);

        /**
         * Called after the control mode is started.
         *
         * @param controlAea The AEA that was started.
         */
        void onAeaStarted(ControlAea controlAea);

        /**
         * Called before an AEA is resumed.
         *
         * @param controlAea The AEA that is about to be resumed.
         */
        void onAeaResuming(ControlAea controlAea);

        /**
         * Called after an AEA is resumed.
         *
         * @param controlAea The AEA that was resumed.
         */
        void onAeaResumed(ControlAea controlAea);

        /**
         * Called when when an AEA is paused.
         *
         * @param controlAea The AEA that was paused.
         */
        void onAeaPaused(ControlAea controlAea);

        /**
         * Called when an AEA is stopped.
         *
         * @param controlAea The AEA that was stopped.
         */
        void onAeaStopped(ControlAea controlAea);

        /**
         * Called when an AEA was removed so that the</br>
         * ControlLevelAeaStack is empty.
         *
         */
        void onEmpty();

        /**
         * Called when an AEA was added so that the ControlLevelAeaStack is no
         * longer empty.
         *
         */
        void onNoLongerEmpty();
    }

    /**
     * Constructor of ControlLevelAeaStack.
     *
     * @param ahaSettings application settings.
     */
    public ControlLevelAeaStack(final AhaSettings ahaSettings) {
        mAhaSettings = ahaSettings;
    }

    /**
     * Method to add an observer that will be updated with information about
     * AEAs.
     *
     * @param observer the observer to add.
     */
    public void addObserver(final ControlLevelAeaStackObserver observer) {
        observers.add(observer);
    }

    /**
     * Method to start an AEA. If another control mode AEA is already started
     * and may be taken over, the old AEA is paused and replaced by the new AEA
     * provided in the parameter.
     *
     * @param controlAea the AEA to start.
     */
    public void startAea(final ControlAea controlAea) {
        // Disabled AEAs are ignored silently, with no observer callback.
        if (mAhaSettings.isAeaEnabled(controlAea.getAea().getPackageName())) {
            if (!controllingAeaStack.isEmpty()) {
                // Starting the AEA already on top does not push it again; it is restarted and then
                // resumed in place.
                if (getLatestAea().equals(controlAea)) {
                    afterPushControlAea(getLatestAea());
                    resumePausedAea();
                } else if (isAllowedToTakeOverOngoingOpenAppSession(controlAea.getAea())) {
                    // The current top is paused before the new AEA goes on top, so observers see
                    // the pause before the start.
                    pauseControllingAea();
                    pushControlAea(controlAea);
                }
            } else {
                pushControlAea(controlAea);
                // Sent after the push and start, so observers see a started AEA on a non-empty
                // stack.
                notifyOnNoLongerEmpty();
            }
        }
    }

    /**
     * Method to start an AEA. If another control mode AEA is already started
     * and may be taken over, the old AEA is paused and replaced by the new AEA
     * provided in the parameter.
     *
     * @param aea the AEA to start.
     */
    public void startAea(final Aea aea) {
        ControlAea controlAea = createControlAea(aea);
        startAea(controlAea);
    }

    /**
     * Method to resume a paused control mode AEA.
     *
     */
    public void resumePausedAea() {
        if (!controllingAeaStack.isEmpty()) {
            ControlAea controlAea = getLatestAea();
            notifyOnAeaResuming(controlAea);
            controlAea.resume();
            notifyOnAeaResumed(controlAea);
        } else {
            AhaLog.d("Skipped resuming aea. ControlAeaStack is empty.");
            // Resuming with nothing on the stack is reported as empty, so observers can react even
            // though nothing changed.
            notifyOnEmpty();
        }
    }

    /**
     * Method to pause the control mode AEA currently being used.
     *
     */
    public void pauseControllingAea() {
        if (!controllingAeaStack.isEmpty()) {
            ControlAea controlAea = getLatestAea();
            getLatestAea().pause();
            notifyOnPaused(controlAea);
        } else {
            AhaLog.d("Skipped pausing aea. ControlAeaStack is empty.");
        }
    }

    /**
     * Method that will stop all AEAs currently in the control mode AEA stack.
     *
     */
    public void stopAllControllingAeas() {
        // Each pass removes the top entry, so the loop ends once the stack is drained.
        while (!isEmpty()) {
            stopLatestAea();
        }
    }

    /**
     * Method to stop an AEA.
     * @param aea - The aea to stop.
     */
    public void stopAea(final Aea aea) {
        if (aea != null) {
            // A fresh wrapper is built only for lookup; this relies on ControlAea equality
            // matching the wrapper held on the stack.
            ControlAea controlAea = createControlAea(aea);
            int index = controllingAeaStack.lastIndexOf(controlAea);
            if (index >= 0) {
                // The stored instance is stopped, not the lookup wrapper, so the pause and stop
                // state belong to the object that was started.
                controlAea = controllingAeaStack.get(index);
                stopAea(controlAea);
            }
        }
    }

    private void stopAea(final ControlAea controlAea) {
        // Removes the topmost matching entry, the one a lookup by lastIndexOf finds; nothing
        // happens if the AEA is no longer on the stack.
        int index = controllingAeaStack.lastIndexOf(controlAea);
        if (index >= 0) {
            controllingAeaStack.remove(index);
            // A running AEA is always paused before it is stopped, so observers get paused and
            // then stopped.
            if (!controlAea.isPaused()) {
                controlAea.pause();
                notifyOnPaused(controlAea);
            }
            controlAea.stop();
            notifyOnStopped(controlAea);
            // Removing a lower entry leaves the top running and does not resume anything.
            if (controllingAeaStack.isEmpty()) {
                notifyOnEmpty();
            }
        }
    }

    /**
     * Method that will stop the latest AEA in the control mode AEA stack.
     *
     */
    private void stopLatestAea() {
        if (!controllingAeaStack.isEmpty()) {
            Aea aea = controllingAeaStack.peek().getAea();
            stopAea(aea);
        }
    }

    /**
     * Method that will check if a specified AEA is the one currently controlling.
     *
     * @param aea the AEA.
     * @return true if controlling the specified app, false otherwise.
     */
    public boolean isControlling(final Aea aea) {
        // Compares the wrapped AEA with equals, whereas the package overload defers to the
        // ControlAea itself.
        return isEmpty() ? false : getLatestAea().getAea().equals(aea);
    }

    /**
     * Method that will check if a specified package is the one currently controlling.
     *
     * @param packageName the package name.
     * @return true if controlling the specified app, false otherwise.
     */
    public boolean isControlling(final String packageName) {
        return isEmpty() ? false : getLatestAea().isControlling(packageName);
    }

    /**
     * Method that will return the ControlAea that are currently using this
     * device.
     *
     * @return the current ControlAea or null if no ControlAea is currently using
     *         this device.
     */
    public ControlAea getControllingAea() {
        return !controllingAeaStack.isEmpty() ? controllingAeaStack.peek() : null;
    }

    /**
     * Method that will dequeue the oldest ControlImage from the image queue
     * belonging to the AEA currently on top of the ControlAeaStack.
     *
     */
    public void dequeueFirstControlImage() {
        if (!controllingAeaStack.isEmpty()) {
            ControlAea controlAea = getLatestAea();
            controlAea.getControlImageQueue().dequeueFirstControlImage();
        }
    }

    /**
     * Method to check if the control mode AEA stack is empty.
     *
     * @return true if there are no AEAs attached, false otherwise.
     */
    public boolean isEmpty() {
        return controllingAeaStack.isEmpty();
    }

    /**
     * Method to enqueue a control image to the latest (most recently) added
     * control mode AEA.
     *
     * @param controlImage the ControlImage to enqueue.
     */
    public void enqueueControlImage(final ControlImage controlImage) {
        if (!controllingAeaStack.isEmpty()) {
            // Images go only to the top AEA's queue; paused AEAs lower down receive nothing.
            getLatestAea().getControlImageQueue().enqueueControlImage(controlImage);
        } else {
            AhaLog.d("Skipped enqueing control image. ControlAeaStack is empty.");
        }
    }

    private ControlAea createControlAea(final Aea aea) {
        return new IntentSendingControlAea(aea);
    }

    /**
     * Shared by fresh pushes and by restarting the current top, so both send the same starting and
     * started notifications.
     */
    private void afterPushControlAea(final ControlAea controlAea) {
        notifyOnAeaStarting(controlAea);
        controlAea.start();
        notifyOnAeaStarted(controlAea);
    }

    private void pushControlAea(final ControlAea controlAea) {
        // The push comes before start(), so observers querying the stack during onAeaStarting
        // already see the new AEA on top.
        controllingAeaStack.push(controlAea);
        afterPushControlAea(controlAea);
    }

    private ControlAea getLatestAea() {
        return controllingAeaStack.peek();
    }

    // The call extension may always take over; others only when the current AEA is paused.
    private boolean isAllowedToTakeOverOngoingOpenAppSession(final Aea aea) {
        // Compared by exact package name; for any other AEA a non-empty stack is required and its
        // top must be paused.
        return aea.getPackageName().compareTo("com.sonyericsson.extras.liveware.extension.call") == 0
                ? true : !isEmpty()
                        ? getLatestAea().isPaused() : false;
    }

    private void notifyOnNoLongerEmpty() {
        for (ControlLevelAeaStackObserver observer : observers) {
            observer.onNoLongerEmpty();
        }
    }

    private void notifyOnEmpty() {
        for (ControlLevelAeaStackObserver observer : observers) {
            observer.onEmpty();
        }
    }

    private void notifyOnAeaStarting(final ControlAea controlAea) {
        AhaLog.d("Starting AEA: %s", controlAea.getAea().getName());
        for (ControlLevelAeaStackObserver observer : observers) {
            observer.onAeaStarting(controlAea);
        }
    }

    private void notifyOnAeaStarted(final ControlAea controlAea) {
        AhaLog.d("Started AEA: %s", controlAea.getAea().getName());
        for (ControlLevelAeaStackObserver observer : observers) {
            observer.onAeaStarted(controlAea);
        }
    }

    private void notifyOnAeaResuming(final ControlAea controlAea) {
        for (ControlLevelAeaStackObserver observer : observers) {
            observer.onAeaResuming(controlAea);
        }
    }

    private void notifyOnAeaResumed(final ControlAea controlAea) {
        AhaLog.d("Resumed AEA: %s", controlAea.getAea().getName());
        for (ControlLevelAeaStackObserver observer : observers) {
            observer.onAeaResumed(controlAea);
        }
    }

    private void notifyOnPaused(final ControlAea controlAea) {
        AhaLog.d("Paused AEA: %s", controlAea.getAea().getName());
        for (ControlLevelAeaStackObserver observer : observers) {
            observer.onAeaPaused(controlAea);
        }
    }

    private void notifyOnStopped(final ControlAea controlAea) {
        AhaLog.d("Stopped AEA: %s", controlAea.getAea().getName());
        for (ControlLevelAeaStackObserver observer : observers) {
            observer.onAeaStopped(controlAea);
        }
    }

}
