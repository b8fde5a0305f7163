package com.sonyericsson.j2.commands;

/**
 * Ping message class.
 *
 */
public class Ping extends Command {
    /**
     * Constructor for received data.
     *
     * @param data data
     */
    public Ping(byte[] data) {
        // The received bytes are ignored, and the command is built with zero length.
        super(COMMAND_PING, 0);
    }

    /**
     * Constructor.
     */
    public Ping() {
        super(COMMAND_PING);
    }
}
