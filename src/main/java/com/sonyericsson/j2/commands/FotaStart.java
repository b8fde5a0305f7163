package com.sonyericsson.j2.commands;

/**
 * Signals the start of FOTA mode for a given firmware.
 */
public class FotaStart extends Command {
    /**
     * Invalid firmware ID.
     */
    public static final int INVALID_FIRMWARE_ID = -1;
    /**
     * Application firmware ID.
     */
    public static final int APP_FIRMWARE_ID = 0;
    /**
     * Font file firmware ID.
     */
    public static final int FONT_FIRMWARE_ID = 1;
    /**
     * FOTA file firmware ID.
     */
    public static final int FOTA_FIRMWARE_ID = 2;
    /**
     * Bootloader file firmware ID.
     */
    public static final int BOOTLOADER_FIRMWARE_ID = 3;

    /**
     * Constructs a new {@link FotaStart}.
     *
     * @param soc
     *            the id of the firmware that is being upgraded
     */
    public FotaStart(final int soc) {
        super(134, 1);
        // Only one byte is sent: INVALID_FIRMWARE_ID (-1) would go out as 0xFF, and ids above 255
        // lose their high bits.
        this.data[0] = (byte) (soc);
    }
}
