package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Holds the protocol version supported by the accessory.
 *
 */
public class ProtocolVersion extends Command {
    private final int protocolVersion;

    /**
     * Constructor.
     *
     * @param data received byte array
     * @throws IOException
     */
    public ProtocolVersion(byte[] data) throws IOException {
        super(COMMAND_PROTOCOL_VERSION);

        final ByteBuffer bb = getByteBuffer(data, true);
        // The version is a signed 2-byte value widened to int, so values above 32767 come out
        // negative. Fewer than two remaining bytes throws.
        protocolVersion = bb.getShort();
    }

    /**
     * @return protocol version
     */
    public int getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public String toString() {
        return super.toString("Supported protocol version by accessory: %s", protocolVersion);
    }
}
