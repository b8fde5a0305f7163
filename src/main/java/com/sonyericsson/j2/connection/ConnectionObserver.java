/*
 * Callback interface for learning that a connection has been disconnected.
 */
package com.sonyericsson.j2.connection;

public interface ConnectionObserver {
    public void onDisconnected();
}
