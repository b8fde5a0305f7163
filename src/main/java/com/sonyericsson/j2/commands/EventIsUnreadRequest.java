package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request for whether an event in the event level is unread.
 */
public class EventIsUnreadRequest extends EventCommandWithIndex {
    /**
     * Creates a new "Event Is Unread Request" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventIsUnreadRequest(final byte[] payload) throws IOException {
        // Only the event index is parsed; a payload missing it asks about event 0.
        super(COMMAND_EVENT_IS_UNREAD_REQ, payload);
    }
}
