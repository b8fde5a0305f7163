package com.sonyericsson.j2.connection;

import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.Protocol;
import com.sonyericsson.j2.commands.Command;

/**
 * Defines how to start a connection to the accessory.
 */
public interface ConnectionController extends AhaCommandSender {

    /**
     * Connects to an accessory.
     *
     * @param address the bluetooth address to connect to
     */
    void connect(String address);

    /**
     * Observer told when the accessory link comes up or goes down.
     */
    interface AhaConnectionObserver {
        void onConnected();
        void onDisconnected();
    }

    /**
     * @return true if connected to the accessory
     */
    boolean isConnected();

    boolean isConnecting();

    /**
     * A connection to the accessory disconnects.
     */
    void closeConnection();

    /**
     * Used by event observers to start a connection when one is needed but none exists.
     */
    void reconnect();

    void addConnectionObserver(AhaConnectionObserver connectionObserver);

    void removeConnectionObserver(AhaConnectionObserver connectionObserver);

    @Override
    void sendCommand(Command command);

    /**
     * Accepts incoming connections, as opposed to connect, which dials out.
     */
    void startAcceptingConnections();

    void stopAcceptingConnections();

    void stopConnecting();

    Protocol getProtocol();

    void disableOutgoingConnections();

    void enableOutgoingConnections();
}
