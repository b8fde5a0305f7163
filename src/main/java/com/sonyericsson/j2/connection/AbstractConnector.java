package com.sonyericsson.j2.connection;

import java.io.IOException;

/**
 * Runs one outgoing connect attempt on a background thread; subclasses supply the blocking
 * connect() and cancelConnect().
 */
public abstract class AbstractConnector implements Connector {

  private ConnectorObserver observer;
  private ConnectThread connectThread;

  @Override
  public void connect(ConnectorObserver observer) {
    this.observer = observer;
    // Just to be sure. There should already be no thread running.
    stopConnecting();
    this.connectThread = new ConnectThread();
    this.connectThread.start();
  }

  @Override
  public void stopConnecting() {
    // Cancelling first closes any pending socket, so a running ConnectThread fails with an
    // IOException and reports onFailure.
    cancelConnect();
    if (this.connectThread != null) {
      this.connectThread.cancel();
      this.connectThread = null;
    }
  }

  protected abstract Connection connect() throws IOException;

  protected abstract void cancelConnect();

  /**
   * This thread runs while attempting to make an outgoing connection with a
   * server.
   */
  private class ConnectThread extends Thread {

    public ConnectThread() {
    }

    @Override
    public void run() {

      Connection connection;
      setName("ConnectThread");

      AbstractConnector.this.observer.onConnecting();
      // If the thread gets cancelled we don't care about exceptions.
      // Just disconnect. This is done by cancel().

      try {
        connection = connect();
        AbstractConnector.this.observer.onConnected(connection);
      } catch (IOException e) {
        // The thread field is not cleared on failure, so it stays set until the next
        // stopConnecting() or connect().
        AbstractConnector.this.observer.onFailure(e.getMessage());
        return;
      }

      // Reset ConnectThread
      synchronized (AbstractConnector.this) {
        AbstractConnector.this.connectThread = null;
      }
    }

    public void cancel() {
      cancelConnect();
    }
  }

}
