/*
 * Implements ConnectionController with no behaviour. Every action method does nothing, both status
 * queries report false, and getProtocol returns a fresh Protocol.
 */
package com.sonyericsson.j2.connection;

import com.sonyericsson.j2.Protocol;
import com.sonyericsson.j2.commands.Command;

public class DummyConnectionController implements ConnectionController {

    @Override
    public void closeConnection() {
    }

    @Override
    public void connect(String address) {
    }

    @Override
    public void reconnect() {
    }

    /**
     * This overload is not part of the interface; like the other methods, it ignores its argument.
     */
    public void reconnect(ConnectorObserver connectorObserver) {
    }

    @Override
    public boolean isConnected() {
        // Because this is always false, a caller such as notifyAboutNewEvents treats this
        // controller as disconnected and calls its empty reconnect.
        return false;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public void sendCommand(Command cmd) {
    }

    @Override
    public void addConnectionObserver(AhaConnectionObserver ahaConnectionObserver) {
    }

    @Override
    public void startAcceptingConnections() {
    }

    @Override
    public void stopAcceptingConnections() {
    }

    @Override
    public void stopConnecting() {
    }

    @Override
    public Protocol getProtocol() {
        // A new Protocol is built on every call, so callers never share one instance.
        return new Protocol();
    }

    @Override
    public void disableOutgoingConnections() {
    }

    @Override
    public void enableOutgoingConnections() {
    }

    @Override
    public void removeConnectionObserver(AhaConnectionObserver ahaConnectionObserver) {
    }

}
