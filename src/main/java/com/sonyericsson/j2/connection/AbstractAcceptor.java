package com.sonyericsson.j2.connection;

import com.sonyericsson.j2.AhaLog;

import java.io.IOException;

/**
 * Runs a single accept loop on a background thread and reports results to one observer; subclasses
 * supply the blocking accept() and a cancelAccept() that unblocks it.
 */
public abstract class AbstractAcceptor implements Acceptor {

	private volatile AcceptThread acceptThread;
	protected volatile boolean isAcceptingConnections;
	private AcceptorObserver observer;

	@Override
	public synchronized void startAcceptingConnections(
			AcceptorObserver observer) {
		// The observer is replaced on every call, so a second start while running redirects all
		// later events to the new observer.
		this.observer = observer;
		this.isAcceptingConnections = true;
		// Only one accept thread ever runs; a repeated start just re-enables the loop flag.
		if (this.acceptThread == null) {
			this.acceptThread = new AcceptThread();
			this.acceptThread.start();
		}
	}

	@Override
	public synchronized void stopAcceptingConnections() {
		// Clearing the flag before cancelling lets the loop treat the IOException from the
		// unblocked accept() as an abort rather than a failure.
		this.isAcceptingConnections = false;
		if (this.acceptThread != null) {
			this.cancelAccept();
			this.acceptThread = null;
		}
	}

	@Override
	public boolean isListening() {
		return this.acceptThread != null;
	}

	protected abstract Connection accept() throws IOException;

	protected abstract void cancelAccept();

	private class AcceptThread extends Thread {

		@Override
		public void run() {
			Connection connection;

			setName("AcceptThread");
			AhaLog.d("Started AcceptThread %s", this);
			AbstractAcceptor.this.observer.onAccepting();
			// A thread that a stop has replaced ends, even when a later start set the flag again.
			while (AbstractAcceptor.this.isAcceptingConnections
					&& AbstractAcceptor.this.acceptThread == this) {
				try {
					AhaLog.d("Listening for incoming connections...");
					// This is a blocking call and will only return on a
					// successful connection or an exception, so we should never
					// reach the next line unless there was a new connection.
					connection = AbstractAcceptor.this.accept();
					AbstractAcceptor.this.observer.onConnected(connection);
				} catch (IOException e) {
					// Failures seen after a stop are expected, because cancelAccept() makes
					// accept() throw.
					if (!AbstractAcceptor.this.isAcceptingConnections
							|| AbstractAcceptor.this.acceptThread != this) {
						AhaLog.d("accept() was aborted.");
					} else {
						AhaLog.d(e, "Acceptor failed accepting.");
						AbstractAcceptor.this.observer.onFailure(e.getMessage());
						try {
							/*
							 * Sleep to prevent near infinite looping, wasting
							 * cpu and energy and filling log if something is
							 * broken.
							 */
							Thread.sleep(10000);
						} catch (InterruptedException e1) {
							AhaLog.d(e, "AcceptThread was interrupted "
									+ "while sleeping after failure.");
							// An interrupt during the back-off ends the loop even though the flag
							// is still set.
							break;
						}
					}
				}
			}
			// reset the acceptThread variable
			synchronized (AbstractAcceptor.this) {
				// Clearing the field under the lock lets isListening() report false and a later
				// start create a new thread; a replaced thread leaves the new one's field alone.
				if (AbstractAcceptor.this.acceptThread == this) {
					AbstractAcceptor.this.acceptThread = null;
				}
			}
			AhaLog.d("Stopped AcceptThread" + this);
			AbstractAcceptor.this.observer.onStopped();
		}
	}
}
