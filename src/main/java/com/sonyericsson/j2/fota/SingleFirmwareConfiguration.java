package com.sonyericsson.j2.fota;

import android.content.Context;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.FotaStart;

import java.math.BigInteger;

/**
 * Used to supply a single FW release as a special case.
 */
public class SingleFirmwareConfiguration implements FirmwareConfiguration {

    private String mBundledFirmwareAppVersion;
    private AccessoryState mAccessoryState;

    public SingleFirmwareConfiguration(Context c, AccessoryState accessoryState) {
        mAccessoryState = accessoryState;
        mBundledFirmwareAppVersion = c.getResources()
            .getString(R.string.bundled_firmware_app_version);
    }

    @Override
    public int getFirmwareResourceId(int firmwareId) {
        return R.raw.firmware;
    }

    @Override
    public boolean isUpgradeRecommended() {
        return getNextOutdatedFirmwareId() != FotaStart.INVALID_FIRMWARE_ID;
    }

    @Override
    public int getNextOutdatedFirmwareId() {
        // Only the app firmware is ever offered, and only when the bundled version is strictly
        // newer.
        return isBundledFirmwareAppVersionNewer() ? FotaStart.APP_FIRMWARE_ID
                : FotaStart.INVALID_FIRMWARE_ID;
    }

    private boolean isBundledFirmwareAppVersionNewer() {
        String accessoryFirmwareVersion = mAccessoryState.getAppVersion();
        // An unknown accessory version counts as not older, so no upgrade is recommended.
        return accessoryFirmwareVersion != null
                && compareVersions(mBundledFirmwareAppVersion, accessoryFirmwareVersion) > 0;
    }

    /**
     * Compares dot-separated versions part by part, parts of digits by their value, so 1.10.0 is
     * newer than 1.9.0; of two versions equal up to the shorter one's end, the longer is newer.
     */
    private static int compareVersions(String a, String b) {
        // split drops trailing empty parts, so "1.2." compares like "1.2".
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.min(aParts.length, bParts.length); i++) {
            // BigInteger keeps long digit runs from overflowing. A part that is not all digits is
            // compared as text, so "1a" vs "1b" is decided by character order.
            int diff = aParts[i].matches("\\d+") && bParts[i].matches("\\d+")
                    ? new BigInteger(aParts[i]).compareTo(new BigInteger(bParts[i]))
                    : aParts[i].compareTo(bParts[i]);
            if (diff != 0) {
                return diff;
            }
        }
        // Only the sign matters here, e.g. "1.2" vs "1.2.0" gives -1.
        return aParts.length - bParts.length;
    }
}
