package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.nio.ByteBuffer;

/*
 * Command used in Fota upgrade of the main firmware. The length should be 8, where four bytes
 * describe the byte offset, and four bytes describes the length of the requested block in bytes.
 *
 */

/**
 * Requests a firmware upgrade block.
 */
public class FotaBlockRequest extends Command {
    private final int offset;
    private final int size;

    /**
     * Constructs a new {@link FotaBlockRequest}.
     *
     * @param payload
     *            the payload for this command
     * @throws IOException
     *             if the payload is missing any fields
     */
    public FotaBlockRequest(final byte[] payload) throws IOException {
        super(132);
        ByteBuffer bb = getByteBuffer(payload, true);
        // Offset comes first, then size, four bytes each; fewer than eight remaining bytes make
        // getInt throw BufferUnderflowException rather than IOException.
        this.offset = bb.getInt();
        // Both fields are signed ints, so values from 0x80000000 upward read as negative.
        this.size = bb.getInt();
    }

    /**
     * Gets the offset.
     *
     * @return the offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Gets the block size.
     *
     * @return the block size
     */
    public int getSize() {
        return size;
    }
}
