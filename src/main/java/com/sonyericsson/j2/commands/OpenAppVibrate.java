/*
 * Builds a five-byte vibrate request from on time, off time and repeat count.
 */
package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Request to vibrate.
 *
 */
public class OpenAppVibrate extends Command {
    /**
     * @param on
     * @param off
     * @param repeats
     */
    public OpenAppVibrate(int on, int off, int repeats) {
        super(COMMAND_OPEN_APP_VIBRATE, 5);

        // A new ByteBuffer is big-endian, so on=500, off=250, repeats=3 become 01 F4 00 FA 03;
        // values too wide for 16 or 8 bits are truncated.
        final ByteBuffer bb = ByteBuffer.allocate(5);
        bb.putShort((short) on);
        bb.putShort((short) off);
        bb.put((byte) repeats);

        data = bb.array();
    }
}
