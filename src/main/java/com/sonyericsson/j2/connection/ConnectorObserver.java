/*
 * Callbacks for a connection attempt: it started, it succeeded with a Connection, or it failed
 * with a reason.
 */
package com.sonyericsson.j2.connection;

public interface ConnectorObserver {
    public void onConnecting();
    public void onConnected(Connection connection);
    public void onFailure(String reason);
}
