package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request for the number of action buttons in a specified event.
 */
public class EventActionButtonsCountRequest extends EventCommandWithIndex {
    /**
     * Creates a new "Event Action Buttons Count Request" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventActionButtonsCountRequest(final byte[] payload) throws IOException {
        // Nothing beyond the event index is read from this payload; a missing index yields 0.
        super(COMMAND_EVENT_ACTION_BUTTONS_COUNT_REQ, payload);
    }
}
