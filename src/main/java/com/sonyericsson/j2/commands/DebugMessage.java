/*
 * Parses a debug frame into an ASCII string for logging.
 */
package com.sonyericsson.j2.commands;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DebugMessage extends Command {

    private String message;

    public DebugMessage(byte[] message) {
        super(Command.COMMAND_DEBUG_MESSAGE);

        ByteBuffer buffer = ByteBuffer.wrap(message);
        ((Buffer) buffer).position(1);

        // This local variable hides the length field, which stays 0, so the log line shows LEN=0.
        int length = buffer.getShort();

        try {
            // Decodes length bytes starting after the header; a length that runs past the end of
            // the array throws instead of using the fallback text.
            this.message = new String(message, DATA_START_INDEX, length, "ASCII");
        } catch (UnsupportedEncodingException e) {
            this.message = "Unexpected encoding.";
        }
    }

    @Override
    public String toString() {
        return super.toString("MSG=%s", message);
    }
}
