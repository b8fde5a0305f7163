package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request for the time of the event on the smart ear.
 */
public class EventTimeRequest extends EventCommandWithIndex {
    /**
     * Creates a new "Event Time Request" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventTimeRequest(final byte[] payload) throws IOException {
        // Only the event index is parsed; a payload missing it asks about event 0.
        super(COMMAND_EVENT_TIME_REQ, payload);
    }
}
