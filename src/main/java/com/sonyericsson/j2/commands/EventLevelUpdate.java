package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Signals a modification in the event level.
 */
public class EventLevelUpdate extends Command {
    private final int mTotalEventCount;
    private final int mUnreadEventCount;
    private final int mCurrentEventIndex;

    /**
     * Constructs a "Event Level Update" command.
     *
     * @param totalEventCount the total number of events in the event level.
     * @param unreadEventCount the number of unread events.
     * @param currentEventIndex the index of the current event.
     */
    public EventLevelUpdate(int totalEventCount, int unreadEventCount, int currentEventIndex) {
        super(COMMAND_EVENT_LEVEL_UPDATE, 3);
        mTotalEventCount = totalEventCount;
        mUnreadEventCount = unreadEventCount;
        mCurrentEventIndex = currentEventIndex;

        // The buffer writes straight into data; the three puts fill it in order: total, unread,
        // current index.
        final ByteBuffer bb = ByteBuffer.wrap(this.data, 0, this.data.length);
        // Each value keeps only its low byte. For example, (5, 2, 0) gives the bytes 05 02 00, and
        // a total of 260 gives 04.
        bb.put((byte) totalEventCount);
        bb.put((byte) unreadEventCount);
        bb.put((byte) currentEventIndex);
    }

    @Override
    public String toString() {
        return super.toString("TOTAL_COUNT=%d, UNREAD_EVENT_COUNT=%d, CURRENT_INDEX=%d",
              mTotalEventCount, mUnreadEventCount, mCurrentEventIndex);
    }
}
