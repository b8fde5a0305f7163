/*
 * Supplies the fixed server and client Bluetooth UUIDs that the connection controller uses for AHA
 * traffic.
 */
package com.sonyericsson.extras.smartwirelessheadsetpro;

import com.sonyericsson.j2.connection.BluetoothConnectionController;

import java.util.UUID;

/**
 * Provides the Lance specific bluetooth UUIDs used for AHA communication.
 */
public class LanceBluetoothConfig implements BluetoothConnectionController.BluetoothConfiguration {

    @Override
    public UUID getAhaServerUUID() {
        // The server and client UUIDs differ only in the first group, 8E780602 versus 8E780603.
        // Each one is parsed anew on every call.
        return UUID.fromString("8E780602-3c51-11e1-8d8d-001cc4d601d8");
    }

    @Override
    public UUID getAhaClientUUID() {
        return UUID.fromString("8E780603-3c51-11e1-8d8d-001cc4d601d8");
    }
}
