/*
 * Stops AhaService as soon as the Bluetooth adapter reports that it is turning off. The
 * constructor registers this receiver on the given context for adapter state changes, so it
 * listens from creation on, and unregister() removes it from that same context.
 */
package com.sonyericsson.j2.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AhaService;

public class BluetoothAdapterStateReceiver extends BroadcastReceiver {

	private final Context context;

	public BluetoothAdapterStateReceiver(final Context c) {
		context = c;

		// register
		context.registerReceiver(this, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	public void unregister() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A missing state extra defaults to STATE_ON, which is treated as no change.
		int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_ON);
		if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
			/*
			 * Bluetooth is about to be turned off, so stop the service.
			 */
			Intent i = new Intent(context, AhaService.class);
			context.stopService(i);
		}
	}
}
