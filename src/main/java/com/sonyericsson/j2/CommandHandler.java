/*
 * Android Handler that dispatches accessory commands by Message.what, with the parsed command
 * carried in msg.obj, and sends replies through the command sender. Notifications update the
 * shared accessory state. App and event requests are answered from the extension provider and from
 * the currently focused extension. Control-level commands drive the control stack, and
 * firmware-update requests are served by the update controller's fetcher. The handshake runs
 * protocol version, then version request, then version response; after it, observers hear that the
 * version is compatible or the accessory is told to upgrade. Subclasses decide which protocol
 * versions count as compatible.
 */
package com.sonyericsson.j2;

import android.os.Handler;
import android.os.Message;

import com.sonyericsson.j2.commands.Ack;
import com.sonyericsson.j2.commands.AppCountResponse;
import com.sonyericsson.j2.commands.AppNameImageResponse;
import com.sonyericsson.j2.commands.AppNameRequest;
import com.sonyericsson.j2.commands.AppNameTextResponse;
import com.sonyericsson.j2.commands.AppSelect;
import com.sonyericsson.j2.commands.BatteryLevelNotification;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.EventCountResponse;
import com.sonyericsson.j2.commands.EventDisplayNameRequest;
import com.sonyericsson.j2.commands.EventDisplayNameResponse;
import com.sonyericsson.j2.commands.EventLevelStart;
import com.sonyericsson.j2.commands.EventTimeRequest;
import com.sonyericsson.j2.commands.EventTimeResponse;
import com.sonyericsson.j2.commands.FotaBlockRequest;
import com.sonyericsson.j2.commands.FotaBlockResponse;
import com.sonyericsson.j2.commands.FotaSizeResponse;
import com.sonyericsson.j2.commands.FwUpgradeNeededNotification;
import com.sonyericsson.j2.commands.LevelNotification;
import com.sonyericsson.j2.commands.ProtocolVersion;
import com.sonyericsson.j2.commands.SyncResponse;
import com.sonyericsson.j2.commands.VersionRequest;
import com.sonyericsson.j2.commands.VersionResponse;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.fota.FirmwareFetcher;
import com.sonyericsson.j2.fota.FotaController;

import java.util.LinkedList;

public abstract class CommandHandler extends Handler {

    /**
     * Observers are called in the order they were registered; registering the same observer twice
     * makes it get called twice.
     */
    private LinkedList<VersionCompatibilityObserver> versionCompatibilityObservers = new LinkedList<VersionCompatibilityObserver>();
    protected final AeaProvider aeaProvider;
    protected final AhaCommandSender ahaCommandSender;
    private FotaController mFotaController;
    protected final EventProvider mEventProvider;
    protected final AhaImageFactory ahaImageFactory;
    protected final AccessoryState accessoryState;
    private final ControlLevelAeaStack mControlAeaStack;
    private final FirmwareFetcher mFirmwareFetcher;
    protected final AhaSettings ahaSettings;
    protected final AhaIntentSender ahaIntentSender;

    public CommandHandler(AhaCommandSender ahaCommandSender, AeaProvider aeaProvider,
            AhaImageFactory ahaImageFactory, AccessoryState accessoryState,
            AhaSettings ahaSettings, AhaIntentSender ahaIntentSender,
            EventProvider provider, FotaController fotaController, ControlLevelAeaStack controlAeaStack) {
        super();
        this.ahaCommandSender = ahaCommandSender;
        this.aeaProvider = aeaProvider;
        this.ahaImageFactory = ahaImageFactory;
        this.accessoryState = accessoryState;
        this.ahaSettings = ahaSettings;
        this.ahaIntentSender = ahaIntentSender;
        mFotaController = fotaController;
        // The fetcher is read only once, here, so the update controller must already hold it when
        // the handler is built.
        mFirmwareFetcher = fotaController.getFirmwareFetcher();
        mEventProvider = provider;
        mControlAeaStack = controlAeaStack;
    }

    /**
     * Messages with other what values are ignored. Any exception is caught and logged, such as a
     * failed cast of msg.obj, a null focus or a bad index, so one bad command never propagates out
     * of handleMessage.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.what == Command.COMMAND_SYNC_REQUEST) {
                ahaCommandSender.sendCommand(new SyncResponse());
            } else if (msg.what == Command.COMMAND_LEVEL_NOTIFICATION) {
                // The Ack is sent before the notification is processed, so the accessory receives
                // it even if processing then throws.
                ahaCommandSender.sendCommand(new Ack());
                LevelNotification uiLevelNotification = (LevelNotification) msg.obj;
                accessoryState.setLevel(uiLevelNotification.getUiLevel());

            } else if (msg.what == Command.COMMAND_VERSION_RESPONSE) {
                VersionResponse versionResponse = (VersionResponse) msg.obj;
                accessoryState.setAppVersion(versionResponse.getVersion());
                // The upgrade recommendation is checked on every version response, before the
                // compatibility decision and whatever its result.
                mFotaController.checkIfUpgradeRecommended();
                // Uses the protocol version stored when the earlier protocol-version message was
                // handled.
                if (isProtocolVersionCompatible(accessoryState.getProtocolVersion())) {
                    notifyVersionCompatibilityVerified();
                } else {
                    // With an incompatible protocol, observers are not notified and the accessory
                    // is asked to upgrade its firmware instead.
                    ahaCommandSender.sendCommand(new FwUpgradeNeededNotification());
                }
            } else if (msg.what == Command.COMMAND_PROTOCOL_VERSION) {
                AhaLog.d("Handling protocol version.");
                ProtocolVersion protocolVersion = (ProtocolVersion) msg.obj;
                accessoryState.setProtocolVersion(protocolVersion.getProtocolVersion());

                // Protocol version is stored before asking for the app version, which the version
                // response then uses.
                ahaCommandSender.sendCommand(new VersionRequest());

            } else if (msg.what == Command.COMMAND_APP_COUNT_REQ) {
                // App-name and app-select requests index into this same list, so the count sent
                // here bounds the valid indices.
                ahaCommandSender.sendCommand(new AppCountResponse(aeaProvider.getAppList().size()));

            } else if (msg.what == Command.COMMAND_APP_NAME_REQ) {
                AppNameRequest anReq = (AppNameRequest) msg.obj;
                // Verify the requested app index is within the range
                if ((anReq.getAppIndex() >= 0) && anReq.getAppIndex() < aeaProvider.getAppList().size()) {
                    // With 5 apps, indices 0 to 4 get a reply, while index 5 or -1 gets no
                    // response at all.
                    Aea aea = aeaProvider.getAppList().get(anReq.getAppIndex());
                    final Command response;
                    // The request decides whether the name goes back as a rendered image or as
                    // plain text.
                    if (anReq.isTextImageRequested()) {
                        response = new AppNameImageResponse(aea.getNameImage());
                    } else {
                        response = new AppNameTextResponse(aea.getName());
                    }
                    ahaCommandSender.sendCommand(response);
                }

            } else if (msg.what == Command.COMMAND_APP_SELECT) {
                ahaCommandSender.sendCommand(new Ack());
                AppSelect appSelect = (AppSelect) msg.obj;
                // There is no range check here, unlike the app-name request; a bad index throws
                // after the Ack was already sent, and the outer catch logs it.
                Aea selectedAea = aeaProvider.getAppList().get(appSelect.getAppIndex());
                // Control-API use is checked first, so an extension using both APIs starts on the
                // control stack. A notification extension that has events is focused, so later
                // event requests refer to it, and the accessory jumps to its first event to show.
                // An extension with no events starts its no-events screen on the control stack
                // instead.
                if (selectedAea.usesControlApi()) {
                    mControlAeaStack.startAea(selectedAea);
                } else if (selectedAea.usesNotificationApi()) {
                    if (selectedAea.getTotalEventCount() > 0) {
                        accessoryState.focusAea(selectedAea);
                        ahaCommandSender.sendCommand(new EventLevelStart(selectedAea.
                                getIndexOfFirstEventToShow()));
                    } else {
                        mControlAeaStack.startAea(selectedAea.getNoEvents());
                    }
                }

            } else if (msg.what == Command.COMMAND_OPEN_APP_START_RSP) {
                // Once the accessory confirms that the control level has started, any paused
                // extension is resumed.
                accessoryState.setControlLevelStarted();
                mControlAeaStack.resumePausedAea();

            } else if (msg.what == Command.COMMAND_OPEN_APP_IMAGE_ACK) {
                // Each image ack removes the first image in the control image queue.
                mControlAeaStack.dequeueFirstControlImage();

            } else if (msg.what == Command.COMMAND_OPEN_APP_STOP_REQ) {
                ahaCommandSender.sendCommand(new Ack());
                accessoryState.setControlLevelStopped();
                // Ends the control level on the accessory state and stops all controlling
                // extensions on the stack.
                mControlAeaStack.stopAllControllingAeas();

            } else if (msg.what == Command.COMMAND_EVENT_COUNT_REQ) {
                Aea aea = accessoryState.getFocusedAea();
                if (aea != null) {
                    // With no focused extension, the reply is a count of 0 instead of a failure.
                    ahaCommandSender.sendCommand(new EventCountResponse(aea.getTotalEventCount()));
                } else {
                    ahaCommandSender.sendCommand(new EventCountResponse(0));
                }
            } else if (msg.what == Command.COMMAND_EVENT_TIME_REQ) {
                EventTimeRequest eventTimeRequest = (EventTimeRequest) msg.obj;
                try {
                    // A null focused extension throws a NullPointerException here, and any other
                    // runtime failure from getEvent or from formatting is caught the same way, so
                    // the request always gets a reply.
                    ahaCommandSender.sendCommand(new EventTimeResponse(accessoryState.getFocusedAea()
                            .getEvent(eventTimeRequest.getEventIndex()).getFormattedPublishedTime()));
                } catch (RuntimeException e) {
                    // No event to describe; answer with an empty time.
                    ahaCommandSender.sendCommand(new EventTimeResponse(""));
                }

            } else if (msg.what == Command.COMMAND_EVENT_DISPLAY_NAME_REQ) {
                EventDisplayNameRequest eventDisplayNameRequest = (EventDisplayNameRequest) msg.obj;
                try {
                    // Same pattern as the time request: a null focus or any runtime failure while
                    // looking up the event is caught below and produces an empty reply.
                    ahaCommandSender.sendCommand(new EventDisplayNameResponse(
                            accessoryState.getFocusedAea().getEvent(eventDisplayNameRequest.getEventIndex()).
                                getDisplayName()));
                } catch (RuntimeException e) {
                    // No event to describe; answer with an empty name.
                    ahaCommandSender.sendCommand(new EventDisplayNameResponse(""));
                }

            } else if (msg.what == 129) {
                mFirmwareFetcher.done();
            } else if (msg.what == 130) {
                // An interrupted update, or one that is not running, is restarted before the size
                // is reported, so a size request can also start the update.
                if (mFotaController.isUpdateInterrupted() || !mFotaController.isUpdateOngoing()) {
                    mFotaController.restartFailedUpgrade();
                }
                ahaCommandSender.sendCommand(new FotaSizeResponse(mFirmwareFetcher.getFirmwareSize()));
            } else if (msg.what == 132) {
                FotaBlockRequest cmd = (FotaBlockRequest) msg.obj;
                // The block is served at whatever offset and size the request carries; no bounds
                // are checked in this method.
                ahaCommandSender.sendCommand(new FotaBlockResponse(
                        mFirmwareFetcher.getBlockData(cmd.getOffset(), cmd.getSize())));
            } else if (msg.what == Command.COMMAND_PAUSE_EXTENSION) {
                // Pause and resume act only on the control stack and leave the accessory's
                // control-level state as it is.
                mControlAeaStack.pauseControllingAea();
            } else if (msg.what == Command.COMMAND_RESUME_EXTENSION) {
                mControlAeaStack.resumePausedAea();

            } else if (msg.what == Command.COMMAND_BATTERY_LEVEL_NOTIFICATION) {
                BatteryLevelNotification cmd = (BatteryLevelNotification) msg.obj;
                // Battery level and charging flag are stored together in a single call.
                accessoryState.setBatteryLevelAndChargingState(
                        cmd.getBatteryLevel(), cmd.isCharging());

            }

        } catch (Exception ex) {
            AhaLog.d(ex, "Failed handling command: %s.", msg.obj);
        }

    }

    /**
     * No remove method exists here, so a registered observer stays for the lifetime of the
     * handler.
     */
    public void addVersionCompatibilityObserver(VersionCompatibilityObserver observer) {
        versionCompatibilityObservers.add(observer);
    }

    protected void notifyVersionCompatibilityVerified() {
        for (VersionCompatibilityObserver o : versionCompatibilityObservers) {
            o.onVersionCompatibilityVerified();
        }
    }

    /**
     * Decides, from the protocol version the accessory reported, whether a version response
     * notifies observers or sends an upgrade request.
     */
    protected abstract boolean isProtocolVersionCompatible(int protocolVersion);

    public static interface VersionCompatibilityObserver {
        void onVersionCompatibilityVerified();
    }

}
