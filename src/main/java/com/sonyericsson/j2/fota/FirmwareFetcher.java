package com.sonyericsson.j2.fota;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Serves the bundled firmware, a raw resource, to the accessory: its size and then the blocks it
 * asks for.
 */
public class FirmwareFetcher {

    /**
     * Told as the accessory fetches the firmware.
     */
    interface FetchObserver {
        /** The accessory asked for the firmware size, the download starts. */
        void onFetchStarted();

        /**
         * A block was served.
         *
         * @param ratio the part of the firmware fetched so far, 0-1
         */
        void onBlockFetched(float ratio);

        /** The accessory has received the whole firmware. */
        void onFetchDone();
    }

    private final int mRawResId;
    private final Context mContext;
    private FetchObserver mFetchObserver;

    /** The firmware, read when first needed and dropped when done. */
    private byte[] mFirmware;

    /**
     * Creates a fetcher of a raw resource.
     *
     * @param rawResId the raw resource that holds the firmware
     * @param context the context used for resources
     */
    public FirmwareFetcher(int rawResId, Context context) {
        mRawResId = rawResId;
        mContext = context;
    }

    void setFetchObserver(FetchObserver fetchObserver) {
        mFetchObserver = fetchObserver;
    }

    /**
     * Gets the size of the firmware. The accessory asks for it before the first block.
     *
     * @return the size in bytes
     * @throws IOException if the resource cannot be read
     */
    public int getFirmwareSize() throws IOException {
        // The firmware is loaded first, so a read failure throws before the observer hears that
        // the fetch started.
        int size = getFirmware().length;
        if (mFetchObserver != null) {
            mFetchObserver.onFetchStarted();
        }
        return size;
    }

    /**
     * Gets a block of the firmware.
     *
     * @param offset the offset of the block
     * @param size the size of the block
     * @return the block data
     * @throws IOException if the resource cannot be read
     */
    public byte[] getBlockData(int offset, int size) throws IOException {
        byte[] firmware = getFirmware();
        // A block that runs past the end is padded with zero bytes. For example, a 1000-byte
        // firmware at offset 960 with size 64 gives 64 bytes, the last 24 of them zero. An offset
        // past the end, or a negative one, throws.
        byte[] block = Arrays.copyOfRange(firmware, offset, offset + size);
        if (mFetchObserver != null) {
            // The ratio is capped because the last block may run past the end. In the example
            // above, (960 + 64) / 1000 = 1.024 becomes 1.0.
            mFetchObserver.onBlockFetched(Math.min(1.0f, (float) (offset + size) / firmware.length));
        }
        return block;
    }

    /**
     * The accessory has received the whole firmware; the data is released.
     */
    public void done() {
        // The bytes are dropped, so a later fetch reads the resource again.
        mFirmware = null;
        if (mFetchObserver != null) {
            mFetchObserver.onFetchDone();
        }
    }

    private byte[] getFirmware() throws IOException {
        if (mFirmware == null) {
            InputStream in = mContext.getResources().openRawResource(mRawResId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                // The resource is copied in 4096-byte chunks until end of stream. The stream is
                // closed even when a read fails.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                mFirmware = out.toByteArray();
            } finally {
                in.close();
            }
        }
        return mFirmware;
    }
}
