package com.sonyericsson.j2.commands;

/**
 * Signals that the given command was invalid.
 */
public class Nak extends Command {
    /**
     * Constructs a new {@link Nak} command from a received payload.
     * @param data the payload
     */
    public Nak(final byte[] data) {
        // The received payload is never read; only the command id and a zero length are kept.
        super(COMMAND_NAK, 0);
    }

    /**
     * Constructs a new {@link Nak} command.
     */
    public Nak() {
        super(COMMAND_NAK);
    }
}
