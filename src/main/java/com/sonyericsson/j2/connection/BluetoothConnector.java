/*
 * Opens an outgoing RFCOMM connection to one device and service UUID, driven by the inherited
 * connect thread. connect() closes any earlier socket, stops discovery, creates a socket and tries
 * it up to two times. cancelConnect() closes and clears the socket from another thread, which
 * makes a blocked connect throw and stops further tries.
 */
package com.sonyericsson.j2.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;
import java.util.UUID;

/**
 * This class performs an outgoing connection.
 */
public class BluetoothConnector extends AbstractConnector {

	private volatile BluetoothSocket socket;
	private BluetoothDevice device;
	private UUID serviceUuid;

	public BluetoothConnector(BluetoothDevice device, UUID serviceUuid) {
		this.device = device;
		this.serviceUuid = serviceUuid;
	}

	/**
	 * Not synchronized, so cancelConnect() on another thread can close the socket while connect()
	 * blocks on it.
	 */
	@Override
	protected Connection connect() throws IOException {
		cancelConnect();
		// Discovery is cancelled first because an ongoing device scan interferes with connection
		// attempts.
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		// First, get an RFCOMM socket.
		BluetoothSocket socket = this.device
				.createRfcommSocketToServiceRecord(this.serviceUuid);
		this.socket = socket;
		if (socket == null) {
			throw new IOException(
					"createRfcommSocketToServiceRecord failed. Aborted connection.");
		}
		IOException lastException = null;
		for (int i = 0; i < 2; ++i) {
			// A null field here means cancelConnect() ran between tries, so the retry is skipped.
			if (this.socket == null) {
				throw new IOException("Aborted connector.");
			}
			try {
				AhaLog.d("Connecting to %s using offical API...",
						this.device.getAddress());
				socket.connect();
				// Success! Return a Connection.
				return new BluetoothConnection(socket);
			} catch (IOException ex) {
				lastException = ex;
				AhaLog.d(ex, "Failed regular connect %d.", i);
			}
		}
		// Both tries failed; the exception thrown is the second one's.
		throw lastException;
	}

	@Override
	protected synchronized void cancelConnect() {
		try {
			if (this.socket != null) {
				AhaLog.d("Closing outgoing socket...");
				this.socket.close();
			}
		} catch (IOException e) {
			AhaLog.d(e, "Failed closing socket.");
		} finally {
			// Cleared in finally, so even a failed close marks the connector as cancelled for the
			// loop check in connect().
			this.socket = null;
		}
	}

}
