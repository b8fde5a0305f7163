package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Test response filled with a sequence of short values.
 *
 */
@SuppressWarnings("javadoc")
public class TestResponse extends Command {
    /**
     * Test command response.
     */
    private static final int COMMAND_TEST_RESPONSE = 0xF0;

    /**
     * Constructor.
     *
     * @throws IOException
     */
    public TestResponse() throws IOException {
        super(COMMAND_TEST_RESPONSE, 40000);

        final ShortBuffer sb = ByteBuffer.wrap(data).asShortBuffer();
        // Writes 20000 shorts, 0 to 19999, each as two big-endian bytes. Together they fill the
        // 40000-byte payload exactly.
        for (int i = 0; i < data.length / 2; i++) {
            sb.put((short) i);
        }
    }
}
