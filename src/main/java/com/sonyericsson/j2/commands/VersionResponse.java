package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Message for response to request of version of accessory SW.
 *
 */
public class VersionResponse extends Command {
    private final String version;

    /**
     * Constructor from data.
     *
     * @param data received data
     */
    public VersionResponse(byte[] data) {
        super(COMMAND_VERSION_RESPONSE);

        // Byte 0 is skipped, and bytes 1-2 hold the text length, big-endian. A length of 5 reads
        // the text from data[3] to data[7].
        final ByteBuffer bb = ByteBuffer.wrap(data, 1, data.length - 1);
        length = bb.getShort();
        // Decoded with the platform charset. A length past the array end throws.
        version = new String(data, 3, length);
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return super.toString("Version: %s", version);
    }
}
