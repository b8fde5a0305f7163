package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request for the display name of an event on the smart ear.
 */
public class EventDisplayNameRequest extends EventCommandWithIndex {
    /**
     * Creates a new "Event Display Name Request" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventDisplayNameRequest(final byte[] payload) throws IOException {
        // Only the event index is read from the payload; any further bytes are ignored.
        super(COMMAND_EVENT_DISPLAY_NAME_REQ, payload);
    }
}
