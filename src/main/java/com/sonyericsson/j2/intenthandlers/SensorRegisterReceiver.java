package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.OpenAppSensorStart;
import com.sonyericsson.j2.connection.LocalServerConnection;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.ControlLevelAeaStack;

import java.io.IOException;

/**
 * Handles an AEA's request to register a sensor listener. Once the AEA is confirmed as controlling
 * and the sensor id as valid, it opens the local socket connection for the sensor and then tells
 * the accessory to start that sensor at the chosen rate. Each failing path sends a sensor error
 * intent back to the AEA instead.
 */
public class SensorRegisterReceiver extends AeaIntentReceiver {

    private final LocalServerConnection localServerConnection;
    private final ControlLevelAeaStack mControlAeaStack;
    private final AhaCommandSender ahaCommandSender;

    public SensorRegisterReceiver(AeaProvider aeaProvider,
                                  LocalServerConnection localServerConnection,
                                  AhaCommandSender ahaCommandSender,
                                  ControlLevelAeaStack controlAeaStack) {
        super(aeaProvider);
        this.localServerConnection = localServerConnection;
        mControlAeaStack = controlAeaStack;
        this.ahaCommandSender = ahaCommandSender;
    }

    @Override
    public void onReceive(Aea aea, Intent intent) {
        // A missing sensor_id becomes 0 and still goes through the isSensorIdValid check below.
        int sensorId = intent.getIntExtra("sensor_id", 0);
        String localServerSocketName = intent.getStringExtra("local_server_socket_name");
        // The requested rate defaults to the normal rate when the extra is absent, but interrupt
        // mode 1 overrides it whatever was requested.
        int rate = intent.getIntExtra("requested_rate", Command.DATA_SENSOR_RATE_NORMAL);
        int interruptMode = intent.getIntExtra("interrupt_mode", 0);

        /* A thresholded interrupt mode forces the interrupt rate. */
        if (interruptMode == 1) {
            rate = Command.DATA_SENSOR_RATE_INTERRUPT;
        }

        // Control is checked before the sensor id, so a non-controlling AEA gets the error intent
        // even for a valid id.
        if (!mControlAeaStack.isControlling(aea)) {
            AhaLog.d(
                    "Wrong accessory state, control level needed, ignoring request.", sensorId);
            aea.sendSensorErrorIntent(sensorId);
        } else if (!localServerConnection.isSensorIdValid(sensorId)) {
            AhaLog.d("Invalid sensorId requested: %d.", sensorId);
            aea.sendSensorErrorIntent(sensorId);
        } else {
            try {
                // The socket is connected before the start command is sent. If connect throws, the
                // command is never sent and the AEA receives an error intent.
                localServerConnection.connect(localServerSocketName, sensorId);
                ahaCommandSender.sendCommand(new OpenAppSensorStart(sensorId, rate));
            } catch (IOException e) {
                AhaLog.d(e, "Failed connecting sensor connection: %s.", localServerSocketName);
                aea.sendSensorErrorIntent(sensorId);
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("com.sonyericsson.extras.aef.sensor.REGISTER_LISTENER");
    }

}
