/*
 * Wraps a received debug frame and keeps the whole message, header included, as the parameter
 * bytes.
 */
package com.sonyericsson.j2.commands;

import java.io.IOException;

public class DebugGetAccValuesResponse extends Command {

    private final byte[] doubleKnockParams;

    public DebugGetAccValuesResponse(byte[] message) throws IOException {
        super(Command.COMMAND_DEBUG_GET_ACC_VALUES_RSP);
        // Keeps the array reference itself; length stays 0 and data stays null, so serializing
        // this object would give only a header.
        this.doubleKnockParams = message;
    }

    public byte[] getDoubleKnockParams() {
        return doubleKnockParams;
    }
}
