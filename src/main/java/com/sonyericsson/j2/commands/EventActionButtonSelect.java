package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request to select an action button.
 */
public class EventActionButtonSelect extends EventCommandWithIndex {
    private final int actionButtonIndex;

    /**
     * Creates a new "Event Action Button Select" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventActionButtonSelect(final byte[] payload) throws IOException {
        super(COMMAND_EVENT_ACTION_BUTTON_SELECT, payload);
        // Read straight from the raw payload, not the buffer, so a payload under five bytes throws
        // ArrayIndexOutOfBoundsException; bytes 0x80–0xFF read as negative.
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
