/*
 * Starts a connection attempt that reports to an observer, and can cancel it.
 */
package com.sonyericsson.j2.connection;

public interface Connector {
    public void connect(ConnectorObserver observer);
    public void stopConnecting();
}
