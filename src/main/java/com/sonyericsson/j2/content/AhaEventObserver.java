/*
 * Base event observer that tries to reach the accessory when unread events arrive. If the
 * controller is connected or connecting, it calls notifyAccessory, which subclasses implement;
 * otherwise it asks the controller to reconnect. The other event callbacks do nothing. The
 * controller also serves as the command sender, which subclasses use as ahaCommandSender.
 */
package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.connection.ConnectionController;

public abstract class AhaEventObserver implements EventObserver {
    protected final AhaCommandSender ahaCommandSender;
    private final ConnectionController connController;
    protected final AhaSettings ahaSettings;
    protected final SourceProvider sourceProvider;
    protected final EventProvider eventProvider;

    public AhaEventObserver(ConnectionController connController, AhaSettings ahaSettings,
            AccessoryState accessoryState, SourceProvider sourceProvider,
            EventProvider eventProvider) {
        this.connController = connController;
        this.ahaCommandSender = connController;
        this.ahaSettings = ahaSettings;
        this.eventProvider = eventProvider;
        this.sourceProvider = sourceProvider;
    }

    @Override
    public void onUnreadEventsAdded(Source source) {
        notifyAboutNewEvents();
    }

    @Override
    public void onUnreadCountChanged(Source source) {

    }

    @Override
    public void onAllEventsDeleted(Source source) {
    }

    @Override
    public void onOldEventsAddedOrDeleted(Source source) {
    }

    public void notifyAboutNewEvents() {
        // A connection in progress counts as reachable, so it does not trigger another reconnect.
        // While disconnected, the accessory is not notified from here.
        if (connController.isConnected() || connController.isConnecting()) {
            notifyAccessory();
        } else {
            connController.reconnect();
        }
    }

    protected abstract void notifyAccessory();
}
