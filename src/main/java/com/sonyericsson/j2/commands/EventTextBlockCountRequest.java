package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request for the number of text blocks of an event.
 */
public class EventTextBlockCountRequest extends EventCommandWithIndex {
    /**
     * Creates a new "Event Text Block Count Request" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventTextBlockCountRequest(final byte[] payload) throws IOException {
        super(COMMAND_EVENT_TEXT_BLOCK_COUNT_REQ, payload);
    }
}
