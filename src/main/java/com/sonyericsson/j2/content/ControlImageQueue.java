package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaLog;

import java.util.LinkedList;

/**
 * Class intended to keep track of the images (control images) to send to Live Ware Manager.
 *
 * Limits the number of queued images and ensures that the observer is
 * notified when the queue state changes.
 */
public class ControlImageQueue {
    private final LinkedList<ControlImage> controlImageQueue = new LinkedList<ControlImage>();
    private static final int MAX_QUEUE_SIZE = 10;
    private ControlImageQueueObserver observer;

    /**
     * Enqueues the supplied control image. Notifies the control observer that this queue
     * is no longer empty if that was the case before enqueueing.
     *
     * @param controlImage The image to send.
     */
    public synchronized void enqueueControlImage(final ControlImage controlImage) {
        int size = controlImageQueue.size();
        // Full queue: drops from the tail, so the newest queued images go and the head stays in
        // place; e.g. with 10 queued, one is removed before the add, keeping 10.
        while (size > MAX_QUEUE_SIZE - 1) {
            controlImageQueue.removeLast();
            size--;
        }
        controlImageQueue.addLast(controlImage);
        AhaLog.d("Enqueued control control image. Current queue size: %s.",
                Integer.valueOf(controlImageQueue.size()));
        // Size 1 after adding means the queue was empty before, so the observer hears only the
        // empty-to-non-empty transition, with the image just added.
        if (controlImageQueue.size() == 1) {
            notifyQueueNoLongerEmpty();
        }
    }

    /**
     * Dequeues the first control image. Notifies the control image observer
     * that a control image was dequeued.
     *
     */
    public synchronized void dequeueFirstControlImage() {
        // Throws NoSuchElementException if the queue is empty; callers must only dequeue after an
        // image was queued.
        controlImageQueue.removeFirst();
        // The observer receives the new head, which is null once the last image has been removed.
        notifyControlImageDequeued();
    }

    private void notifyQueueNoLongerEmpty() {
        if (observer != null) {
            observer.onQueueNoLongerEmpty(controlImageQueue.peek());
        }
    }

    private void notifyControlImageDequeued() {
        if (observer != null) {
            observer.onImageDequeued(controlImageQueue.peek());
        }
    }

    /**
     * Sets the observer.
     *
     * @param observer The observer to bind.
     */
    public void setObserver(final ControlImageQueueObserver observer) {
        // Not synchronized, unlike the queue methods; notifications read this field while holding
        // the queue lock.
        this.observer = observer;
    }

    /**
     * Clears the observer.
     *
     */
    public void removeObserver() {
        this.observer = null;
    }

    /**
     * Clears the whole queue.
     */
    public synchronized void clearQueue() {
        // Sends no notification, so the next enqueue after clearing reports the queue as no longer
        // empty again.
        controlImageQueue.clear();
    }

    /**
     * This is a callback interface intended to keep track of the state of this queue.
     *
     */
    public interface ControlImageQueueObserver {

        /**
         * This callback is called when a control image that was previously in the queue is
         * dequeued.
         *
         * @param latestControlImage The control image after having dequeued.
         */
        void onImageDequeued(ControlImage latestControlImage);

        /**
         * This callback is called when content is available in the queue after
         * having been empty.
         *
         * @param firstControlImage The first control image in the queue.
         */
        void onQueueNoLongerEmpty(ControlImage firstControlImage);

    }
}
