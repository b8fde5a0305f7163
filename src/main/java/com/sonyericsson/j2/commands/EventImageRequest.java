package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request for the event image on the smart ear.
 */
public class EventImageRequest extends EventCommandWithIndex {
    /**
     * Creates a new "Event Image Request" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventImageRequest(final byte[] payload) throws IOException {
        // Only the event index is parsed; a payload missing it asks for event 0.
        super(COMMAND_EVENT_IMAGE_REQ, payload);
    }
}
