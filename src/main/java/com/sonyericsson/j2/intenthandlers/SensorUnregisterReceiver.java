/*
 * Handles the sensor-unregister broadcast for an AEA. It reads the sensor id from the intent,
 * sends the accessory a stop command for that sensor, and then closes the local server connection
 * for the same id. An IOException from either step is only logged.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.commands.OpenAppSensorStop;
import com.sonyericsson.j2.connection.LocalServerConnection;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

import java.io.IOException;

/**
 * Receives the sensor unregister intent and stops stream data from the
 * accessory.
 */
public  class SensorUnregisterReceiver extends AeaIntentReceiver {

    private final LocalServerConnection localServerConnection;
    private final AhaCommandSender ahaCommandSender;

    /**
     * Constructor
     *
     * @param aeaProvider
     *            the provider of AEs
     * @param localServerConnection
     *            the sensor listener callbacks.
     * @param ahaCommandSender
     *            command sender to the accessory.
     */
    public SensorUnregisterReceiver(final AeaProvider aeaProvider,
            final LocalServerConnection localServerConnection,
            final AhaCommandSender ahaCommandSender) {
        super(aeaProvider);
        this.localServerConnection = localServerConnection;
        this.ahaCommandSender = ahaCommandSender;
    }

    @Override
    public void onReceive(final Aea aea, final Intent intent) {
        // An intent without the sensor_id extra yields 0, so sensor 0 is the one stopped and
        // closed.
        int sensorId = intent.getIntExtra("sensor_id", 0);
        try {
            ahaCommandSender.sendCommand(new OpenAppSensorStop(sensorId));
            // Runs only after the stop command has been sent; if sending throws, this close is
            // skipped.
            localServerConnection.close(sensorId);
        } catch (IOException e) {
            AhaLog.d(e, "Failed unregistering sensor listener.");
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(
                "com.sonyericsson.extras.aef.sensor.UNREGISTER_LISTENER");
    }

}
