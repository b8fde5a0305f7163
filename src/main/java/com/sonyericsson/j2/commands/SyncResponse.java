/*
 * Reply to a sync request whose payload is four fixed bytes.
 */
package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.io.OutputStream;

/**
 *response to sync request.
 *
 */
public class SyncResponse extends Command {
    /**
     * Constructor.
     */
    public SyncResponse() {
        super(COMMAND_SYNC_RESPONSE, 4);
        data[0] = 0x01;
        data[1] = 0x09;
        data[2] = 0x07;
        data[3] = 0x08;
    }

    /**
     * Writes only the four payload bytes, then flushes so they go out at once.
     */
    @Override
    public void writeToStream(OutputStream outputStream) throws IOException {
        outputStream.write(data);
        outputStream.flush();
    }
}
