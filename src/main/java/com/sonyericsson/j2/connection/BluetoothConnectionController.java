/*
 * Keeps one Bluetooth link to an accessory, made either by an outgoing connector or by an incoming
 * acceptor, and moves commands and incoming bytes over it. handleNewConnection() installs a link
 * and starts two threads: a looper-based write thread fed by sendCommand() and a read thread that
 * passes each chunk to the Protocol. Connector creation and cancellation, and closing after a
 * failed read, are posted to connectionHandler, so they run in order on the thread that built the
 * controller. When the link reports a disconnect, the controller clears it, resets the protocol,
 * notifies observers and stops both threads; the last peer address is stored for reconnect().
 */
package com.sonyericsson.j2.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.Protocol;
import com.sonyericsson.j2.commands.Command;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Bluetooth connection controller.
 */
public class BluetoothConnectionController implements ConnectionController {

	/**
	 * Created lazily by startAcceptingConnections(); cleared by stopAcceptingConnections(), or by
	 * onStopped() once it no longer listens.
	 */
	private Acceptor acceptor;
	private AcceptorObserver acceptorObserver = new ControllerAcceptorObserver();
	/**
	 * The live link; null means disconnected, which isConnected() and the write handler both test.
	 */
	private Connection connection;
	/**
	 * Replaced in connectionHandler runnables and dropped by handleNewConnection() once it has
	 * produced a link.
	 */
	private BluetoothConnector connector;
	/**
	 * Bound to the looper of the thread that constructs the controller, so that thread must have
	 * one.
	 */
	private final Handler connectionHandler;
	private final ConnectionObserver connectionObserver = new ControllerConnectionObserver();
	private final ConnectorObserver connectorObserver = new ControllerConnectorObserver();
	private final BluetoothAdapter btAdapter;
	private final BluetoothConfiguration btConfig;
	private final PersistantAddressStorage addressStorage;
	/**
	 * Blocks only outgoing connects; incoming connections are still accepted.
	 */
	private boolean disabled;
	private final Protocol protocol;
	private ReadThread readThread;
	private WriteThread writeThread;
	/**
	 * Counts onDisconnected() calls until resetDisconnectCount() sets it back to zero.
	 */
	private int disconnectCount;
	/**
	 * True from a connect request until the connector succeeds, fails or closeConnection() runs;
	 * reconnect() does nothing while it is set.
	 */
	private boolean isConnecting;
	/**
	 * Set by the write thread once its looper is ready; while it is null, sendCommand() drops
	 * commands.
	 */
	private Handler mWriteHandler;
	private final LinkedList<AhaConnectionObserver> mAhaConnectionObservers = new LinkedList<AhaConnectionObserver>();

	public interface BluetoothConfiguration {

		UUID getAhaClientUUID();

		UUID getAhaServerUUID();
	}

	// TODO Create an init callback which injectors need to call when they have
	// done the job. The acceptor should be started after the init is done,
	// to avoid null references in callbacks.
	public BluetoothConnectionController(BluetoothConfiguration btConfig,
			BluetoothAdapter btAdapter, Context context, Protocol protocol) {
		this.protocol = protocol;
		this.connectionHandler = new Handler();
		this.btAdapter = btAdapter;
		this.btConfig = btConfig;
		this.addressStorage = new PersistantAddressStorage(context);
	}

	/**
	 * Precondition: c is a BluetoothConnection, because of the cast used when storing the peer
	 * address.
	 */
	public synchronized void handleNewConnection(Connection c) {
		c.addObserver(this.connectionObserver);
		// The connector's job ends once it yields a link, so its reference is dropped.
		this.connector = null;
		// Assigned before the threads start because ReadThread captures this field when it is
		// constructed.
		this.connection = c;
		startReadingAndWriting();
		// The stored address is what reconnect() dials later.
		this.addressStorage.setAddress(((BluetoothConnection) c)
				.getRemoteDevice().getAddress());
	}

	@Override
	public void disableOutgoingConnections() {
		this.disabled = true;
	}

	@Override
	public void enableOutgoingConnections() {
		this.disabled = false;
	}

	@Override
	public synchronized void addConnectionObserver(final AhaConnectionObserver o) {
		this.mAhaConnectionObservers.add(o);
	}

	@Override
	public synchronized void removeConnectionObserver(
			final AhaConnectionObserver o) {
		this.mAhaConnectionObservers.remove(o);
	}

	@Override
	public synchronized void closeConnection() {
		// The field is cleared before close() so isConnected() turns false at once and a second
		// call finds nothing to close.
		this.isConnecting = false;
		Connection c = this.connection;
		if (c != null) {
			this.connection = null;
			// DisconnectedEvent will handle the rest of the
			// disconnect procedure.
			c.close();
		}
	}

	@Override
	public synchronized void connect(String address) {
		connectWithObserver(address, this.connectorObserver);
	}

	@Override
	public synchronized void reconnect() {
		String lastAddress = this.addressStorage.getAddress();
		// Nothing happens when no address is stored yet or an attempt is running; an existing live
		// link is not checked.
		if ((lastAddress != null) && (!this.isConnecting)) {
			connect(lastAddress);
		}
	}

	private void connectWithObserver(String address,
			ConnectorObserver connectorObserver) {
		// The flag is checked when the request is made, not when the posted runnable runs.
		if (this.disabled) {
			AhaLog.d("Ignored connect, disabled.");
			return;
		}

		try {
			// getRemoteDevice() throws IllegalArgumentException for a malformed address, which is
			// reported to the observer below.
			final BluetoothDevice device = this.btAdapter
					.getRemoteDevice(address);
			// Set before posting, so a reconnect() that arrives before the runnable runs is
			// ignored.
			this.isConnecting = true;
			this.connectionHandler.post(new Runnable() {
				@Override
				public void run() {
					// An earlier connector is cancelled first; closing its socket makes its
					// blocked connect() throw, so the old attempt ends before the new connector
					// takes the field.
					BluetoothConnector c = BluetoothConnectionController.this.connector;
					if (c != null) {
						BluetoothConnectionController.this.connector = null;
						c.cancelConnect();
					}
					BluetoothConnectionController.this.connector = new BluetoothConnector(
							device,
							BluetoothConnectionController.this.btConfig
									.getAhaClientUUID());
					BluetoothConnectionController.this.connector
							.connect(connectorObserver);
				}
			});
		} catch (IllegalArgumentException e) {
			AhaLog.d("Ignored connect, invalid address: %s.", address);
			connectorObserver.onFailure("Invalid address");
		}
	}

	/**
	 * Creates a Bluetooth acceptor, falling back to a DummyAcceptor if that
	 * fails.
	 */
	private Acceptor createAcceptor(UUID serverUuid, String serverName,
			BluetoothAdapter adapter) {
		Acceptor acceptor;
		// If construction throws, a DummyAcceptor is returned, and startAcceptingConnections()
		// replaces it on its next call.
		try {
			acceptor = new BluetoothAcceptor(serverName, serverUuid, adapter);
		} catch (IOException ex) {
			AhaLog.d(ex, "Failed to create connection acceptor.");
			acceptor = new DummyAcceptor();
		}
		return acceptor;
	}

	/**
	 * Synchronized so the connection field is read under the controller's lock.
	 */
	private synchronized OutputStream getOutputStream() throws IOException {
		return this.connection.getOutputStream();
	}

	public int getDisconnectCount() {
		return this.disconnectCount;
	}

	@Override
	public boolean isConnected() {
		return this.connection != null;
	}

	@Override
	public boolean isConnecting() {
		return this.isConnecting;
	}

	/**
	 * Synchronized, so observers run while the controller's lock is held; iterating a copy lets an
	 * observer add or remove itself during its callback without a ConcurrentModificationException.
	 */
	private synchronized void notifyAhaConnectionObserverConnected() {
		for (AhaConnectionObserver o : getObserversCopy()) {
			o.onConnected();
		}
	}

	private synchronized void notifyAhaConnectionObserverDisconnected() {
		for (AhaConnectionObserver o : getObserversCopy()) {
			o.onDisconnected();
		}
	}

	/**
	 * A shallow clone: the list is new, but the observer objects are shared.
	 */
	private LinkedList<AhaConnectionObserver> getObserversCopy() {
		return (LinkedList<AhaConnectionObserver>) this.mAhaConnectionObservers
				.clone();
	}

	public void resetDisconnectCount() {
		this.disconnectCount = 0;
	}

	@Override
	public void sendCommand(Command cmd) {
		// Commands are only queued here and the write thread sends them, so this returns before
		// any bytes go out.
		if (this.mWriteHandler == null) {
			AhaLog.d("Skipped sending, not connected.");
			return;
		}
		try {
			// what is 0 and the command travels in obj, which WriteHandler casts back.
			this.mWriteHandler.obtainMessage(0, cmd).sendToTarget();
		} catch (Exception e) {
			AhaLog.d(e, "Failed sending command.");
		}
	}

	@Override
	public synchronized void startAcceptingConnections() {
		// A DummyAcceptor counts as none, so a failed creation is retried, while a live
		// BluetoothAcceptor keeps listening.
		if (this.acceptor == null || this.acceptor instanceof DummyAcceptor) {
			this.acceptor = createAcceptor(this.btConfig.getAhaServerUUID(),
					"AHA", this.btAdapter);
			this.acceptor.startAcceptingConnections(this.acceptorObserver);
		} else {
			AhaLog.d("Already listening, continues listening.");
		}
	}

	private void startReadingAndWriting() {
		// The old write thread is stopped before the new one starts: interrupt() quits whatever
		// looper mWriteHandler points to, and once the new thread sets that field it would quit
		// the new looper instead.
		if (this.writeThread != null) {
			WriteThread wt = this.writeThread;
			this.writeThread = null;
			wt.interrupt();
		}
		this.writeThread = new WriteThread();
		this.writeThread.start();

		if (this.readThread != null) {
			ReadThread rt = this.readThread;
			this.readThread = null;
			rt.interrupt();
		}
		// The read thread gets connectionHandler so that its close after a failed read runs on the
		// controller's thread.
		this.readThread = new ReadThread(this.connectionHandler);
		this.readThread.start();
	}

	@Override
	public synchronized void stopAcceptingConnections() {
		// The field is cleared before stopping, so the acceptor's onStopped() finds nothing to
		// clear and a later start builds a new acceptor.
		Acceptor a = this.acceptor;
		if (a != null) {
			this.acceptor = null;
			a.stopAcceptingConnections();
		}
	}

	@Override
	public void stopConnecting() {
		// Posted to the same handler as connect's runnable, so a stop requested after a connect
		// runs after that connector exists.
		this.connectionHandler.post(new Runnable() {
			@Override
			public void run() {
				BluetoothConnector c = BluetoothConnectionController.this.connector;
				if (c != null) {
					c.stopConnecting();
				}
			}
		});
	}

	@Override
	public Protocol getProtocol() {
		return this.protocol;
	}

	public String getAddress() {
		// Returns the local adapter's address, not the peer's.
		return this.btAdapter.getAddress();
	}

	/**
	 * Runs on the write thread and holds the controller weakly, so a queued message does not keep
	 * it alive; once the controller is collected, messages are dropped.
	 */
	private static class WriteHandler extends Handler {
		private final WeakReference<BluetoothConnectionController> controllerRef;

		private WriteHandler(BluetoothConnectionController controller) {
			this.controllerRef = new WeakReference<BluetoothConnectionController>(
					controller);
		}

		@Override
		public void handleMessage(Message msg) {
			BluetoothConnectionController controller = this.controllerRef
					.get();
			if (controller != null) {
				try {
					Command cmd = (Command) msg.obj;
					// A command that arrives while disconnected is dropped, not kept; it only
					// triggers reconnect().
					if (controller.connection == null) {
						AhaLog.d("Skipped sending %s, connection is down.",
								cmd.toString());
						controller.reconnect();
					} else {
						cmd.writeToStream(controller.getOutputStream());
						AhaLog.d("Sent: %s.", cmd.toString());
					}
				} catch (ClassCastException ex) {
					AhaLog.d(ex, "Bad command sent to write handler.");
				} catch (IOException ex) {
					AhaLog.d(ex, "Cannot write command due to connection error.");
					// A write failure closes the link, and the disconnect callback then stops this
					// thread.
					controller.closeConnection();
				}
			}
		}
	}

	private class WriteThread extends Thread {
		public WriteThread() {
			setName("BtWriteThread");
			setPriority(Thread.MAX_PRIORITY);
		}

		@Override
		public void run() {
			// prepare() must come before the handler is created, because the handler binds to this
			// thread's looper; loop() then blocks handling messages until it is quit.
			Looper.prepare();
			mWriteHandler = new WriteHandler(
					BluetoothConnectionController.this);
			Looper.loop();
		}

		@Override
		public void interrupt() {
			if (mWriteHandler != null) {
				mWriteHandler.getLooper().quit();
			}
			super.interrupt();
		}
	}

	private class ReadThread extends Thread {

		private Handler handler;
		// The connection this thread serves, so a replaced connection's failing read neither reads
		// nor closes the one that replaced it.
		private final Connection connection = BluetoothConnectionController.this.connection;

		private ReadThread(Handler handler) {
			this.handler = handler;
			setName("BtReadThread");
		}

		// We must close the socket on the same thread that created it
		// or the socket won't really get closed. By posting a runnable we can
		// make sure the closing is done on the correct thread.
		private void closeConnectionOnThreadThatCreatedSocket() {
			// Closes the connection captured by this thread, not whatever the controller holds
			// now.
			this.handler.post(new Runnable() {
				public void run() {
					Connection c = ReadThread.this.connection;
					if (c != null) {
						// DisconnectedEvent will handle the rest of the
						// disconnect
						// procedure. If many "disconnecteds" come at the same
						// time,
						// only the very first will have an effect.
						c.close();
					}
				}
			});
		}

		@Override
		public void run() {
			try {
				// The loop never checks the interrupt flag; it ends only when reading or handling
				// throws, for example after the socket is closed.
				while (true) {
					int bytes;

					// A new 100-byte buffer is made on each pass, so an array handed to the
					// protocol is never overwritten by the next read.
					byte[] buffer = new byte[100];
					// read() blocks, and the count it returns, at most 100, goes to handleIncoming
					// together with the buffer.
					bytes = this.connection.getInputStream().read(buffer);

					BluetoothConnectionController.this.protocol
							.handleIncoming(buffer, bytes);
				}

			} catch (Exception e) {
				// Any exception, not just IOException, ends reading and closes the connection this
				// thread was serving.
				closeConnectionOnThreadThatCreatedSocket();
				AhaLog.d("Can't read from InputStream as connection is closed.",
						e);
			}
		}
	}

	/**
	 * Used when a BluetoothAcceptor cannot be built; it never listens, so
	 * startAcceptingConnections() replaces it.
	 */
	private class DummyAcceptor implements Acceptor {

		@Override
		public boolean isListening() {
			return false;
		}

		@Override
		public void startAcceptingConnections(AcceptorObserver observer) {
			AhaLog.d("Skipped accepting connections. Something is wrong with the Bluetooth device.");
		}

		@Override
		public void stopAcceptingConnections() {
			// Do nothing
		}
	}

	private final class ControllerConnectorObserver implements
			ConnectorObserver {

		/**
		 * Called on the connector's thread: it clears isConnecting and installs the link under the
		 * lock, then notifies observers; unlike the acceptor path, it does not check for an
		 * existing connection.
		 */
		@Override
		public void onConnected(Connection c) {
			AhaLog.d("Connector established connection.");
			synchronized (BluetoothConnectionController.this) {
				BluetoothConnectionController.this.isConnecting = false;
				handleNewConnection(c);
			}
			notifyAhaConnectionObserverConnected();
		}

		@Override
		public void onConnecting() {
			synchronized (BluetoothConnectionController.this) {
				BluetoothConnectionController.this.isConnecting = true;
			}
			// TODO Notify observers of this controlller about
			// connector event?
		}

		@Override
		public void onFailure(String msg) {
			// Clearing the flag lets a later reconnect() try again.
			BluetoothConnectionController.this.isConnecting = false;
			AhaLog.d("Connector failed connecting: %s", msg);
		}
	}

	private final class ControllerConnectionObserver implements
			ConnectionObserver {
		/**
		 * The connection is cleared and the protocol's incoming state reset before observers are
		 * told, so their callbacks see a disconnected controller and the next link does not
		 * continue the old one's data.
		 */
		@Override
		public void onDisconnected() {
			synchronized (BluetoothConnectionController.this) {
				BluetoothConnectionController.this.disconnectCount++;
				BluetoothConnectionController.this.connection = null;
				BluetoothConnectionController.this.protocol
						.resetIncomingDataVariables();
				notifyAhaConnectionObserverDisconnected();
				// The read thread's loop ignores interrupts, so it ends only when its read fails
				// on the closed connection.
				ReadThread rt = BluetoothConnectionController.this.readThread;
				if (rt != null) {
					BluetoothConnectionController.this.readThread = null;
					rt.interrupt();
				}

				WriteThread wt = BluetoothConnectionController.this.writeThread;
				if (wt != null) {
					BluetoothConnectionController.this.writeThread = null;
					wt.interrupt();
				}
			}
			// TODO Notify observers of this controlller about
			//      connection event?
		}
	}

	private final class ControllerAcceptorObserver implements AcceptorObserver {
		@Override
		public void onAccepting() {
			AhaLog.d("Acceptor accepting...");
		}

		@Override
		public void onConnected(Connection c) {
			AhaLog.d("Acceptor accepted connection.");
			synchronized (BluetoothConnectionController.this) {
				// Only one peer is served at a time: a link from a different endpoint is closed
				// and the current one kept, while the same endpoint replaces its stale link.
				if (BluetoothConnectionController.this.connection != null) {
					if (!BluetoothConnectionController.this.connection
							.isSameEndpoint(c)) {
						AhaLog.d("Rejected incoming connection. Cannot handle two devices simultaneously.");
						c.close();
						return;
					}
					// Same bluetooth endpoint,
					// same client (probably) but the connection is lost
					// on the server side for some reason.
					BluetoothConnectionController.this.connection.close();
					// Now we simply accept the second incoming connection
					// which SHOULD come by design.
				}
				// Accept this connection
				handleNewConnection(c);
			}
			// Reached only when the incoming link was taken; observers are told after the lock
			// block ends.
			notifyAhaConnectionObserverConnected();
		}

		@Override
		public void onFailure(String msg) {
			AhaLog.d("Acceptor failed: %s.", msg);
		}

		@Override
		public void onStopped() {
			AhaLog.d("Acceptor stopped.");
			synchronized (BluetoothConnectionController.this) {
				// The acceptor is cleared so startAcceptingConnections() creates a fresh one; a late
				// callback from a stopped acceptor leaves the one that replaced it in place.
				if (BluetoothConnectionController.this.acceptor != null
						&& !BluetoothConnectionController.this.acceptor.isListening()) {
					BluetoothConnectionController.this.acceptor = null;
				}
			}
			// TODO Notify observers of this controlller about
			//      acceptor event?
		}
	}
}
