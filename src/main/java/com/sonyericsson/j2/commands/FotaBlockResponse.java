package com.sonyericsson.j2.commands;

/**
 * Answers the request for a firmware upgrade block.
 */
public class FotaBlockResponse extends Command {
    /**
     * Constructs a new {@link FotaBlockResponse}.
     *
     * @param blockData
     *            the block data
     */
    public FotaBlockResponse(final byte[] blockData) {
        super(133, blockData.length);
        // The block array is kept by reference, and its length fixes the payload length.
        this.data = blockData;
    }
}
