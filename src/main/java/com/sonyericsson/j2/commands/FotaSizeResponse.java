package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Sent to the smart ear to indicate the size of the firmware image.
 */
public class FotaSizeResponse extends Command {
    private final int size;

    /**
     * Constructs a "Fota Size Response" command.
     *
     * @param size the image size
     */
    public FotaSizeResponse(final int size) {
        super(131, 4);
        this.size = size;
        ByteBuffer bb = ByteBuffer.wrap(this.data, 0, this.data.length);
        // Big-endian by ByteBuffer default, so a size of 70000 fills the four bytes as 00 01 11
        // 70.
        bb.putInt(size);
    }

    @Override
    public String toString() {
        return super.toString("SIZE: %s", size);
    }
}
