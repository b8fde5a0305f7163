package com.sonyericsson.j2.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * A connection over a connected Bluetooth RFCOMM socket.
 */
public class BluetoothConnection implements Connection {

	private final BluetoothSocket socket;
	private final List<ConnectionObserver> observers = new LinkedList<ConnectionObserver>();
	/**
	 * Guarded by this object's lock, so only one caller can pass the check in close().
	 */
	private boolean closed;

	public BluetoothConnection(BluetoothSocket socket) {
		this.socket = socket;
	}

	/**
	 * @return the device at the other end of the socket.
	 */
	public BluetoothDevice getRemoteDevice() {
		return this.socket.getRemoteDevice();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return this.socket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return this.socket.getOutputStream();
	}

	/**
	 * Closes the socket and tells the observers. Only the first call has an effect; the observers
	 * are called outside this object's lock.
	 */
	@Override
	public void close() {
		// The check and the set happen under one lock, so with concurrent calls only one goes on
		// to close the socket and notify.
		synchronized (this) {
			if (this.closed) {
				return;
			}
			this.closed = true;
		}
		try {
			this.socket.close();
		} catch (IOException e) {
			AhaLog.d(e, "Failed closing Bluetooth socket.");
		}
		// The observers are called on a copy taken under the lock. An addObserver call made during
		// the loop cannot change the list being walked, and an observer may call back into this
		// object without blocking.
		for (ConnectionObserver o : getObserversCopy()) {
			o.onDisconnected();
		}
	}

	private synchronized List<ConnectionObserver> getObserversCopy() {
		return new LinkedList<ConnectionObserver>(this.observers);
	}

	@Override
	public synchronized void addObserver(ConnectionObserver observer) {
		this.observers.add(observer);
	}

	/**
	 * @return true if c is a Bluetooth connection to a device with the same address.
	 */
	@Override
	public boolean isSameEndpoint(Connection c) {
		// Endpoints are compared by Bluetooth address, so two sockets to one device count as the
		// same endpoint.
		return (c instanceof BluetoothConnection)
				&& getRemoteDevice().getAddress().equals(
						((BluetoothConnection) c).getRemoteDevice().getAddress());
	}
}
