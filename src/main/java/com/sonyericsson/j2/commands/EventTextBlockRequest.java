package com.sonyericsson.j2.commands;

import java.io.IOException;

/**
 * Represents a request for a text block of an event.
 */
public class EventTextBlockRequest extends EventCommandWithIndex {
    private final int textBlockIndex;

    /**
     * Creates a new "Event Text Block Request" command.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public EventTextBlockRequest(final byte[] payload) throws IOException {
        super(COMMAND_EVENT_TEXT_BLOCK_REQ, payload);
        // Read from the raw payload at offset 4 rather than the buffer; a shorter payload throws
        // ArrayIndexOutOfBoundsException, and bytes 0x80–0xFF read as negative.
        this.textBlockIndex = payload[4];
    }

    /**
     * Gets the text block index for this command.
     *
     * @return the text block index
     */
    public int getTextBlockIndex() {
        return textBlockIndex;
    }

    @Override
    public String toString() {
        return super.toString("EVENT_INDEX=%d, TEXT_BLOCK_INDEX=%d", eventIndex, textBlockIndex);
    }
}
