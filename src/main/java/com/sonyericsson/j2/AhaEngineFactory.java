package com.sonyericsson.j2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.connection.BluetoothConnectionController;
import com.sonyericsson.j2.connection.ConnectionController;

/**
 * Builds an AhaEngine and its parts.
 */
public abstract class AhaEngineFactory {

    /**
     * @param context the context.
     * @param lwmAhaConfig the accessory configuration.
     * @return the engine.
     */
    public abstract AhaEngine createAhaEngine(Context context, LwmAhaConfig lwmAhaConfig);

    /**
     * Creates a connection controller on the default Bluetooth adapter. Must run on a thread with
     * a looper.
     *
     * @param context the context.
     * @param btConfig the UUIDs to connect and listen on.
     * @param protocol the protocol that reads the incoming data.
     * @return the connection controller.
     */
    protected ConnectionController createConnectionController(Context context,
            BluetoothConnectionController.BluetoothConfiguration btConfig, Protocol protocol) {
        // getDefaultAdapter returns null on a device without Bluetooth, and that null is passed on
        // as it is.
        return new BluetoothConnectionController(btConfig, BluetoothAdapter.getDefaultAdapter(),
                context, protocol);
    }
}
