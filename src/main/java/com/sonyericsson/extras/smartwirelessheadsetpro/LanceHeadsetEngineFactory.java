/*
 * Extends the headset engine factory so that the shared engine gets the Lance Bluetooth UUIDs and
 * a single-firmware update configuration. Each is created on demand by an overridden hook.
 */
package com.sonyericsson.extras.smartwirelessheadsetpro;

import android.content.Context;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.connection.BluetoothConnectionController;
import com.sonyericsson.j2.fota.FirmwareConfiguration;
import com.sonyericsson.j2.fota.SingleFirmwareConfiguration;
import com.velnenor.smartconnect.headsetaha.HeadsetEngineFactory;

public class LanceHeadsetEngineFactory extends HeadsetEngineFactory {

    @Override
    protected BluetoothConnectionController.BluetoothConfiguration createHeadsetBtConfig() {
        return new LanceBluetoothConfig();
    }

    @Override
    protected FirmwareConfiguration createFirmwareConfiguration(final Context ctx, final AccessoryState accessoryState) {
        // Wraps the given context and accessory state in a SingleFirmwareConfiguration. Nothing is
        // cached here, so every call returns a new object.
        return new SingleFirmwareConfiguration(ctx, accessoryState);
    }
}
