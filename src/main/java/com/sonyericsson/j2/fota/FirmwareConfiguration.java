package com.sonyericsson.j2.fota;

/**
 * Describes the firmware bundled with the application and whether the connected accessory needs
 * it.
 */
public interface FirmwareConfiguration {

    /**
     * Gets the raw resource that holds a firmware.
     *
     * @param firmwareId the id of the firmware, see FotaStart
     * @return the raw resource id
     */
    int getFirmwareResourceId(int firmwareId);

    /**
     * @return true if the accessory runs a firmware older than the bundled one
     */
    boolean isUpgradeRecommended();

    /**
     * @return the id of the next firmware to upgrade, or -1 if none is outdated
     */
    int getNextOutdatedFirmwareId();
}
