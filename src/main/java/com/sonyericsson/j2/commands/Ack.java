/*
 * Acknowledgement command with no payload, so only the three-byte header is sent.
 */
package com.sonyericsson.j2.commands;

public class Ack extends Command {

    public Ack() {
        super(COMMAND_ACK);
    }
}
