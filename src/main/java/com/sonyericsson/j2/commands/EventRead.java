package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request to mark an event as read on the smart ear.
 */
public class EventRead extends EventCommandWithIndex {
    /**
     * Creates a new "Event Read" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventRead(final byte[] payload) throws IOException {
        super(COMMAND_EVENT_READ, payload);
    }
}
