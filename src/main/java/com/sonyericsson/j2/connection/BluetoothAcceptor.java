package com.sonyericsson.j2.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;
import java.util.UUID;

/**
 * Listens for one RFCOMM client at a time, opening a new service record for each accept().
 */
public class BluetoothAcceptor extends AbstractAcceptor {

	private final BluetoothAdapter btAdapter;
	private final String serviceName;
	private final UUID serviceUuid;
	private BluetoothServerSocket serverSocket;

	public BluetoothAcceptor(String name, UUID uuid, BluetoothAdapter btAdapter)
			throws IOException {
		this.serviceName = name;
		this.serviceUuid = uuid;
		this.btAdapter = btAdapter;
	}

	@Override
	protected Connection accept() throws IOException {
		AhaLog.d("BluetoothSocketAccept()");
		BluetoothSocket acceptedSocket;

		// Any server socket left from an earlier pass is closed before a new one is registered, so
		// only one service record exists.
		closeServerSocket();
		BluetoothServerSocket socket = this.btAdapter
				.listenUsingRfcommWithServiceRecord(this.serviceName,
						this.serviceUuid);
		// Set under the lock that a stop holds while it cancels, so a stop that came first closes
		// the new socket here and accept() below throws.
		synchronized (this) {
			this.serverSocket = socket;
			if (!this.isAcceptingConnections) {
				closeServerSocket();
			}
		}
		// Once a connection attempt is made the service should be closed, as
		// only one connecting client is expected to digest the data.
		// This is a blocking call and will only return on a successful
		// connection or an exception.
		acceptedSocket = socket.accept();
		// The listening socket is closed straight after a client connects, so no second client can
		// join until the next accept().
		closeServerSocket();
		return new BluetoothConnection(acceptedSocket);
	}

	@Override
	protected void cancelAccept() {
		try {
			closeServerSocket();
			AhaLog.d("Cancelled acceptor.");
		} catch (IOException e) {
			AhaLog.d(e, "Failed cancelling accept.");
		}
	}

	/**
	 * Synchronized so that cancelAccept() on another thread and accept() do not close the same
	 * socket twice.
	 */
	private synchronized void closeServerSocket() throws IOException {
		if (this.serverSocket != null) {
			this.serverSocket.close();
			this.serverSocket = null;
		}
	}
}
