package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request for the background image of an event on the smart ear.
 */
public class EventBackgroundRequest extends EventCommandWithIndex {
    /**
     * Creates a new "Event Background Request" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventBackgroundRequest(final byte[] payload) throws IOException {
        // Only the event index is read; a payload without that byte yields index 0.
        super(COMMAND_EVENT_BACKGROUND_REQ, payload);
    }
}
