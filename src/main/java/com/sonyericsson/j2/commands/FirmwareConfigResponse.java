package com.sonyericsson.j2.commands;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Sent in response to a {@link FirmwareConfigRequest}.
 * <p>
 * Contains configuration entries as a sequence of id/size/data. Each entry's data is kept as an
 * ASCII string keyed by its id.
 */
public class FirmwareConfigResponse extends Command {
    private final SparseArray<String> mVersions = new SparseArray<String>();

    /**
     * Constructs a "Firmware Config Response" command.
     *
     * @param payload the payload for this command
     */
    public FirmwareConfigResponse(final byte[] payload) {
        super(COMMAND_FW_CONFIG_RESPONSE);
        ByteBuffer bb = ByteBuffer.wrap(payload);
        // Skips the three bytes before the first entry; other parsers here also read their fields
        // from offset 3.
        bb.position(3);
        while (bb.hasRemaining()) {
            // The id byte is signed, so ids 0x80–0xFF are stored as negative keys.
            int id = bb.get();
            // Length is masked to 0–255. A truncated entry makes bb.get throw
            // BufferUnderflowException, and a repeated id overwrites the earlier string. For
            // example, 02 03 '1' '.' '0' stores "1.0" under 2.
            int length = bb.get() & 0xFF;
            byte[] versionData = new byte[length];
            bb.get(versionData);
            try {
                mVersions.put(id, new String(versionData, "ASCII"));
            } catch (UnsupportedEncodingException e) {
                mVersions.put(id, new String("Bad encoding"));
            }
        }
    }

    /**
     * Gets the firmware versions that were included in the command.
     *
     * @return the versions keyed by id
     */
    public SparseArray<String> getVersions() {
        return mVersions;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // SparseArray keeps its keys sorted, so entries print in ascending id order.
        for (int i = 0; i < mVersions.size(); i++) {
            int id = mVersions.keyAt(i);
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(id).append(":").append(mVersions.get(id));
        }
        return super.toString("Configurations: %s", sb.toString());
    }
}
