package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Represents a response containing the number of text blocks of an event.
 * <p/>
 * Any of the text blocks can be requested using an {@link EventTextBlockRequest}.
 */
public class EventTextBlockCountResponse extends Command {
    private final int count;
    private final int textHeight;

    /**
     * Constructs an "Event Text Block Count Response" command.
     *
     * @param count
     *            the number of text blocks
     * @param textHeight
     *            the height of the text
     */
    public EventTextBlockCountResponse(final int count, final int textHeight) {
        super(COMMAND_EVENT_TEXT_BLOCK_COUNT_RSP, 3);
        this.count = count;
        this.textHeight = textHeight;
        final ByteBuffer bb = ByteBuffer.wrap(this.data, 0, this.data.length);
        bb.put((byte) count);
        // ByteBuffer is big-endian by default, so the height fills bytes 1–2 high byte first: 300
        // gives 01 2C. Heights above 65535 lose their top bits.
        bb.putShort((short) textHeight);
    }

    @Override
    public String toString() {
        return super.toString("COUNT=%d, TEXT_HEIGHT=%d", count, textHeight);
    }
}
