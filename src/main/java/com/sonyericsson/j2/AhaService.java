/*
 * Android service that keeps the accessory link alive. onCreate attaches a connection observer
 * that refreshes the notification status text on every connect and disconnect, and it creates a
 * Bluetooth adapter state receiver. Each start command turns on outgoing and incoming connections.
 * If no link exists or is forming, it then connects to the address in the launch intent, or else
 * to the first bonded device whose name starts with the configured marketing name. onDestroy
 * undoes this setup and clears the engine's accessory and firmware-update state, and binding hands
 * out this instance through a local binder.
 */
package com.sonyericsson.j2;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.sonyericsson.j2.connection.BluetoothAdapterStateReceiver;
import com.sonyericsson.j2.connection.ConnectionController;

import java.util.Set;

public class AhaService extends Service {

    private ConnectionController connController;
    private AhaNotification ahaNotification;
    private BluetoothAdapterStateReceiver btAdapterStateReceiver;
    private ConnectionController.AhaConnectionObserver connectionObserver;

    /**
     * Lets in-process clients that bind to the service call this instance directly, without any
     * IPC.
     */
    public class LocalBinder extends Binder {
        public AhaService getService() {
            return AhaService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        AhaLog.d("AhaService creating.");
        Aha aha = (Aha) getApplication();
        ahaNotification = new AhaNotification(aha, this);
        connController = aha.getAhaEngine().getConnectionController();
        // The observer is kept in a field so onDestroy can remove this same instance from the
        // controller.
        connectionObserver = new ConnectionController.AhaConnectionObserver() {
            @Override
            public void onDisconnected() {
                ahaNotification.updateStatusText((Aha) getApplicationContext(), AhaService.this);
            }

            @Override
            public void onConnected() {
                ahaNotification.updateStatusText((Aha) getApplicationContext(), AhaService.this);
            }

        };
        connController.addConnectionObserver(connectionObserver);
        btAdapterStateReceiver = new BluetoothAdapterStateReceiver(this);
        AhaLog.d("AhaService created.");
    }

    @Override
    public void onDestroy() {
        btAdapterStateReceiver.unregister();
        ahaNotification.disable();
        if (connController != null) {
            // Outgoing and accepting modes are switched off before the connection is closed, which
            // reverses what onStartCommand enabled.
            connController.disableOutgoingConnections();
            connController.stopAcceptingConnections();
            connController.closeConnection();
            connController.removeConnectionObserver(connectionObserver);
        }

        // The engine belongs to the application object rather than to this service, so its
        // accessory status and firmware-update state are reset here.
        AhaEngine ahaEngine = ((Aha) getApplicationContext()).getAhaEngine();
        ahaEngine.setLwmAccessoryConnectionStatus(false);
        ahaEngine.getFotaController().reset();
        AhaLog.d("AhaService stopped.");
        stopForeground(true);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        AhaLog.d("AhaService started.");

        if (connController != null) {
            connController.enableOutgoingConnections();
            connController.startAcceptingConnections();
            // Every start runs this, including repeated starts; this check stops a second start
            // from beginning another connect while one is open or under way.
            if (!connController.isConnected() && !connController.isConnecting()) {
                // The system passes a null intent when it recreates a sticky service, so that case
                // also falls back to the first matching paired device.
                if (intent != null) {
                    final String address = intent.getStringExtra("Address");
                    if (address != null) {
                        // Connect to the given address after a short delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connController.connect(address);
                            }
                        }, 500L);
                    } else {
                        AhaLog.d("Missing BT-address in the LAUNCH intent. Connecting to the "
                                + "first device in the pairing list.");
                        connectToFirstPairedAccessory();
                    }
                } else {
                    AhaLog.d("Missing LAUNCH intent object. Connecting to the first device "
                            + "in the pairing list.");
                    connectToFirstPairedAccessory();
                }
            } else {
                AhaLog.d("AhaService is already connected or connecting, skipped connecting.");
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and to call
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    void handleStart(Intent intent, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Connects to the first bonded device whose name begins with the marketing name, in whatever
     * order the set iterates. If several devices match, only the first one found is used. If none
     * match, only a log line results.
     */
    private void connectToFirstPairedAccessory() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        Aha aha = (Aha) getApplicationContext();
        String deviceName = aha.getLwmConfig().getDeviceConfig().getMarketingName();
        for (BluetoothDevice device : pairedDevices) {
            // getName returns null for a device whose name is not yet known; it is skipped.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED && device.getName() != null
                    && device.getName().startsWith(deviceName)) {
                connController.connect(device.getAddress());
                return;
            }
        }
        AhaLog.d("AhaService failed to find paired device named as %s.", deviceName);
    }

}
