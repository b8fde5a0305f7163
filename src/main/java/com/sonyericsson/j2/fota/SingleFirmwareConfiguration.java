package com.sonyericsson.j2.fota;

import android.content.Context;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.R;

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
        return getNextOutdatedFirmwareId() != -1;
    }

    @Override
    public int getNextOutdatedFirmwareId() {
        return isBundledFirmwareAppVersionNewer() ? 0 : -1;
    }

    private boolean isBundledFirmwareAppVersionNewer() {
        String accessoryFirmwareVersion = mAccessoryState.getAppVersion();
        return accessoryFirmwareVersion != null
                && mBundledFirmwareAppVersion.compareTo(accessoryFirmwareVersion) > 0;
    }
}
