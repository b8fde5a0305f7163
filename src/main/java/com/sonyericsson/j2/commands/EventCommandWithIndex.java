package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Represents an "Event Command With Index" command.
 */
public abstract class EventCommandWithIndex extends Command {
    protected final int eventIndex;

    /**
     * Creates the (abstract) base for all "Event Command With Index" commands.
     *
     * @param commandId
     *            the identifier for this command
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventCommandWithIndex(final int commandId, final byte[] payload) throws IOException {
        super(commandId);
        final ByteBuffer bb = getByteBuffer(payload, true);
        // A missing index byte falls back to 0, which cannot be told apart from an explicit index
        // 0.
        if (bb.hasRemaining()) {
            // Signed read: bytes 0x80–0xFF become negative, unlike NotificationCurrentEventIndex,
            // which masks with 0xff.
            eventIndex = bb.get();
        } else {
            eventIndex = 0;
        }
    }

    @Override
    public String toString() {
        return super.toString("EVENT_INDEX=%d", eventIndex);
    }

    /**
     * Gets the event index for this command.
     *
     * @return the event index
     */
    public int getEventIndex() {
        return eventIndex;
    }
}
