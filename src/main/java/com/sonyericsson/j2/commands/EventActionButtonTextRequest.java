package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request for the text of an event action button.
 */
public class EventActionButtonTextRequest extends EventCommandWithIndex {
    private final int actionButtonIndex;

    /**
     * Creates a new "Event Action Button Text Request" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventActionButtonTextRequest(final byte[] payload) throws IOException {
        super(COMMAND_EVENT_ACTION_BUTTON_TEXT_REQ, payload);
        // Same offset-4 read as the button select command: a short payload throws
        // ArrayIndexOutOfBoundsException, and the signed byte can turn negative.
        actionButtonIndex = payload[4];
    }

    /**
     * Gets the action button index.
     *
     * @return the action button index
     */
    public int getActionButtonIndex() {
        return actionButtonIndex;
    }
}
