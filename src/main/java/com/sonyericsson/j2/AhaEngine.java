/*
 * Builds the Aha service out of injected subsystems. The constructor subscribes nested observers
 * to settings, accessory state, the control-level AEA stack, the AEA provider and the connection,
 * and it registers intent receivers and content observers. Those observers turn state changes into
 * accessory commands sent through the connection controller, such as level invalidations, time
 * notifications, compressed or raw control images and open-app start or stop requests. Accessory
 * level changes also switch the widget refresh on or off and pause, resume or stop controlling
 * AEAs. close undoes the receiver and content-observer registrations, and the getters hand the
 * shared parts to other components.
 */
package com.sonyericsson.j2;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

import com.sonyericsson.j2.commands.CompressedOpenAppImageResponse;
import com.sonyericsson.j2.commands.LevelInvalidate;
import com.sonyericsson.j2.commands.OpenAppImage;
import com.sonyericsson.j2.commands.OpenAppSetScreenstate;
import com.sonyericsson.j2.commands.OpenAppStartRequest;
import com.sonyericsson.j2.commands.OpenAppStop;
import com.sonyericsson.j2.commands.PreferenceCommand;
import com.sonyericsson.j2.commands.SimplePreferenceCommand;
import com.sonyericsson.j2.commands.TimeNotification;
import com.sonyericsson.j2.commands.WidgetInvalidate;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.connection.LocalServerConnection;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaEventObserver;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.ControlAea;
import com.sonyericsson.j2.content.ControlImage;
import com.sonyericsson.j2.content.ControlImageQueue;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.NoEventsAea;
import com.sonyericsson.j2.content.PngDecoder;
import com.sonyericsson.j2.content.SourceProvider;
import com.sonyericsson.j2.content.TimeProviderImpl;
import com.sonyericsson.j2.content.WidgetImageUpdateObserver;
import com.sonyericsson.j2.contentobservers.EventsContentObserver;
import com.sonyericsson.j2.contentobservers.ExtensionsContentObserver;
import com.sonyericsson.j2.contentobservers.SourceContentObserver;
import com.sonyericsson.j2.fota.FotaController;
import com.sonyericsson.j2.intenthandlers.AeaIntentReceiver;
import com.sonyericsson.j2.intenthandlers.ControlClearScreenReceiver;
import com.sonyericsson.j2.intenthandlers.ControlDisplayDataReceiver;
import com.sonyericsson.j2.intenthandlers.ControlLedReceiver;
import com.sonyericsson.j2.intenthandlers.ControlSetScreenStateReceiver;
import com.sonyericsson.j2.intenthandlers.ControlStartReceiver;
import com.sonyericsson.j2.intenthandlers.ControlStopReceiver;
import com.sonyericsson.j2.intenthandlers.ControlStopVibrateReceiver;
import com.sonyericsson.j2.intenthandlers.ControlVibrateReceiver;
import com.sonyericsson.j2.intenthandlers.SensorRegisterReceiver;
import com.sonyericsson.j2.intenthandlers.SensorUnregisterReceiver;
import com.sonyericsson.j2.intenthandlers.TimeChangedReceiver;
import com.sonyericsson.j2.intenthandlers.WidgetEnterNextLevelReceiver;
import com.sonyericsson.j2.intenthandlers.WidgetImageUpdateReceiver;
import com.sonyericsson.j2.lwm.LwmAhaRegistratorImpl;

import java.util.zip.Deflater;

/**
 * This class stitches together all the subsystems of the
 * Aha service.
 *
 */
public class AhaEngine
implements ConnectionController.AhaConnectionObserver, CommandHandler.VersionCompatibilityObserver {
    /**
     * Gets onDisconnected once in the constructor, before it is added as a connection observer, so
     * it sees a disconnected start even without a connection event; close stops its termination
     * timer.
     */
    private final ServiceTerminator terminationRunner;
    private final ContentResolver contentResolver;
    private final ConnectionController connController;
    private final LocalServerConnection mLocalServerConnection;
    private final AhaImageFactory ahaImageFactory;
    private final SourceProvider sourceProvider;
    private final EventProvider eventProvider;
    private final TimeProvider timeProvider;
    private final AeaFactory aeaFactory;
    private final Context context;
    private final AeaProvider aeaProvider;
    private final ExtensionsContentObserver extensionsContentObserver;
    private final EventsContentObserver eventsContentObserver;
    private final SourceContentObserver sourceContentObserver;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that runs the engine constructor; the three content observers are built with it.
     */
    private final Handler lwmChangeHandler;
    private final ControlDisplayDataReceiver controlDisplayDataReceiver;
    private final ControlLedReceiver controlLedReceiver;
    private final ControlVibrateReceiver controlVibrateReceiver;
    private final ControlStopVibrateReceiver controlStopVibrateReceiver;
    private final ControlSetScreenStateReceiver controlSetScreenStateReceiver;
    private final ControlStartReceiver controlStartReceiver;
    private final ControlStopReceiver controlStopReceiver;
    private final ControlClearScreenReceiver controlClearScreenReceiver;
    private final SensorRegisterReceiver sensorRegisterReceiver;
    private final SensorUnregisterReceiver sensorUnregisterReceiver;
    private final WidgetEnterNextLevelReceiver widgetEnterNextLevelReceiver;
    private final WidgetImageUpdateReceiver widgetImageUpdateReceiver;
    /**
     * Holds the same receiver objects as the single fields above. registerAeaIntentReceivers and
     * unregisterAeaIntentReceivers walk only this array, so a receiver left out of it is neither
     * registered nor unregistered.
     */
    private final AeaIntentReceiver aeaIntentReceivers[];
    private final AccessoryState accessoryState;
    private final AhaEngineSettingsObserver ahaSettingsObserver;
    private final ControlLevelAeaStack mControlAeaStack;
    private final AhaSettings ahaSettings;
    private final TimeChangedReceiver mTimeChangedReceiver;
    private final LanguageChangedReceiver mLanguageChangedReceiver;
    private final AhaEngineAeaListObserver mAeaListObserver;
    private final AccessoryState.AccessoryStateObserver accessoryStateObserver;
    private final AhaIntentSender ahaIntentSender;
    private final LwmAhaConfig mLwmConfig;
    /**
     * One instance is attached to the image queue of every control AEA that starts or resumes, so
     * its deflater and buffer are shared by all of them.
     */
    private final ControlImageQueue.ControlImageQueueObserver controlImageQueueObserver =
            new AhaEngineControlImageQueueObserver();

    private final AhaEventObserver mAhaEventObserver;
    /**
     * Built once from the widget list returned at construction time; the accessory-state observer
     * starts and stops it as widget updates become allowed or disallowed, and close and
     * onDisconnected stop it.
     */
    private final WidgetRefreshHandler mWidgetRefreshHandler;

    private final FotaController mFotaController;
    /**
     * Receives widget image updates from the AEA provider, which is given this observer in the
     * constructor.
     */
    private final WidgetImageUpdateObserver widgetImageUpdateObserver =
            new WidgetImageUpdateObserver() {

        @Override
        public void widgetImageUpdated(Aea aea) {
            // The update is passed on to the accessory only when the widget level is the base
            // level; otherwise the AEA is told to stop sending refresh images.
            if (accessoryState.isWidgetLevelBaseLevel()) {
                AhaLog.d("Detected widget image update for %s.", aea.getName());
                int widgetIndex = aeaProvider.getWidgetIndex(aea);
                // getWidgetIndex gives -1 for an AEA that is not in the widget list. An AEA at
                // position 2 instead leads to a WidgetInvalidate for index 2 through
                // onInvalidatingWidget, which subclasses can override.
                if (widgetIndex != -1) {
                    onInvalidatingWidget(widgetIndex, aea);
                } else {
                    AhaLog.d("Detected widget image update for unlisted AEA, doing nothing.");
                }
            } else {
                aea.sendWidgetRefreshImageStopIntent();
            }
        };
    };

    /**
     * Each addition or removal of an AEA invalidates the widget/app level so the accessory
     * re-reads the list; a finished sync sends nothing.
     */
    private final class AhaEngineAeaListObserver
    implements AeaListObserver {

        @Override
        public void onAeaAdded(Aea aea) {
            sendWidgetAppLevelInvalidate();
        }

        @Override
        public void onAeaRemoved(Aea aea) {
            sendWidgetAppLevelInvalidate();
        }

        @Override
        public void onAeaListSynced() {
        }
    }

    /**
     * Handles a menu level change in three independent steps: widget refresh on or off,
     * control-level pause or resume, and a time update after standby.
     */
    private class AhaAccessoryStateObserver implements AccessoryState.AccessoryStateObserver {

        @Override
        public void onLevelChanged(
                AccessoryState.MenuLevel previousLevel,
                AccessoryState.MenuLevel currentLevel) {

            // The was/is pair acts as an edge detector: refresh is switched only when the
            // allowance actually flips, so repeated level changes with the same allowance send no
            // start or stop intents. Only AEAs that use the widget API get those intents.
            if (accessoryState.wasAllowingWidgetUpdates()
                    && accessoryState.isAllowingWidgetUpdates() == false) {

                mWidgetRefreshHandler.stopRefreshing();
                for (Aea aea : aeaProvider.getWidgetList()) {
                    if (aea.usesWidgetApi()) {
                        aea.sendWidgetRefreshImageStopIntent();
                    }
                }
            } else if (accessoryState.isAllowingWidgetUpdates()
                    && accessoryState.wasAllowingWidgetUpdates() == false) {
                mWidgetRefreshHandler.startRefreshingEveryMinute();
                for (Aea aea : aeaProvider.getWidgetList()) {
                    if (aea.usesWidgetApi()) {
                        aea.sendWidgetRefreshImageStartIntent();
                    }
                }
            }

            // Leaving the control level closes all local server connections. If control is still
            // the base level, the controlling AEA is paused rather than stopped, so it can be
            // resumed on return.
            if (previousLevel == AccessoryState.MenuLevel.ControlLevel) {
                mLocalServerConnection.closeAll();
                if (accessoryState.getBaseLevel() == AccessoryState.MenuLevel.ControlLevel) {
                    // Toggle out of controlling aea due to baselevel change
                    mControlAeaStack.pauseControllingAea();
                }
            } else if (currentLevel == AccessoryState.MenuLevel.ControlLevel
                    && accessoryState.isControlLevelStarted()) {

                // Entering the control level resumes the paused AEA only once the control level
                // has been started.
                mControlAeaStack.resumePausedAea();
            }

            // Coming out of standby, the accessory is sent the current time again.
            if (previousLevel == AccessoryState.MenuLevel.StandbyLevel) {
                connController.sendCommand(new TimeNotification(timeProvider));
            }
        }

        /**
         * Leaving the control base level stops every controlling AEA and marks the control level
         * stopped in the accessory state. A move from event level to widget or control app list
         * base level runs a hook that is empty here.
         */
        @Override
        public void onBaseLevelChanged(AccessoryState.MenuLevel previousBaseLevel,
                AccessoryState.MenuLevel currentBaseLevel) {
            if (previousBaseLevel == AccessoryState.MenuLevel.ControlLevel) {
                mControlAeaStack.stopAllControllingAeas();
                accessoryState.setControlLevelStopped();
            } else if (previousBaseLevel == AccessoryState.MenuLevel.EventLevel
                    && (currentBaseLevel == AccessoryState.MenuLevel.WidgetLevel
                            || currentBaseLevel == AccessoryState.MenuLevel.ControlAppListLevel)) {
                onChangedFromEventLevelToWidgetOrControlLevel();
            }
        }
    }

    /**
     * Maps settings changes to accessory commands; the TTS callbacks do nothing here.
     */
    private final class AhaEngineSettingsObserver
    implements AhaSettings.AhaSettingsObserver {

        @Override
        public void onWidgetEnabledDisabled(String packageName) {
            // Toggling a widget only changes which widgets are listed, so only the widget/app
            // level is invalidated.
            connController.sendCommand(new LevelInvalidate(LevelInvalidate.WIDGET_APP_LEVEL));
        }

        @Override
        public void onAeaEnabledDisabled(String packageName) {
            connController.sendCommand(new LevelInvalidate(LevelInvalidate.WIDGET_APP_LEVEL));
            Aea aea = aeaProvider.getAea(packageName);

            // If the Aea is disabled, make sure it's not running.
            if (!ahaSettings.isAeaEnabled(packageName)) {
                // A disabled AEA is stopped on the control stack. If no apps remain, all levels
                // are invalidated instead and the event refresh below is skipped.
                mControlAeaStack.stopAea(aea);
                if (aeaProvider.getAppList().isEmpty()) {
                    connController.sendCommand(new LevelInvalidate(LevelInvalidate.ALL));
                    return;
                }
            }

            // When the event level is the base level and the focused AEA is the one whose setting
            // changed, the focus is dropped and the event level is invalidated so the accessory
            // stops showing it.
            if (accessoryState.isEventLevelBaseLevel()) {
                Aea focusedAea = accessoryState.getFocusedAea();
                if (focusedAea != null && focusedAea.getPackageName().equals(packageName)) {
                    accessoryState.focusAea(null);
                    connController.sendCommand(new LevelInvalidate(LevelInvalidate.EVENT_LEVEL));
                }
            }

            // Events are then re-read through the events content observer as if its content had
            // changed, so the events of the toggled AEA appear or disappear.
            eventsContentObserver.dispatchChange(true);
        }

        @Override
        public void onShowAeaInNewEventFlowChanged(String packageName) {
            // This setting changes which events are shown, so the same event re-read is triggered.
            eventsContentObserver.dispatchChange(true);
        }

        @Override
        public void onCallNotificationChanged() {
            // Both the call notification and the hide-name settings feed the single preference
            // value that sendCallNotificationPreference sends.
            sendCallNotificationPreference();
        }

        @Override
        public void onHideNameChanged() {
            sendCallNotificationPreference();
        }

        @Override
        public void onTtsEnabledChanged() {
        }

        @Override
        public void onTtsLanguageChanged() {
        }

    }

    /**
     * Encodes the two settings into one value. It is 0 when call notification is off, with hide
     * name then ignored, 1 when it is on with names shown, and 2 when it is on with names hidden;
     * for example, enabled plus hide name sends 2.
     */
    protected void sendCallNotificationPreference() {
        int preference = 0;
        if (ahaSettings.isCallNotificationEnabled()) {
            if (ahaSettings.isHideNameEnabled()) {
                preference = 2;
            } else {
                preference = 1;
            }
        }

        connController.sendCommand(new SimplePreferenceCommand(
                PreferenceCommand.PREFERENCE_CALL_NOTIFICATION, preference));
    }

    /**
     * Sends each control image that reaches the front of an attached queue, as long as the
     * accessory is on the control level.
     */
    private final class AhaEngineControlImageQueueObserver
    implements ControlImageQueue.ControlImageQueueObserver {

        /**
         * A 32768-byte output buffer reused for every compressed image; numBytes tells the command
         * how much of it holds data.
         */
        byte[] buf;
        Deflater deflater;

        public AhaEngineControlImageQueueObserver() {
            // nowrap set to true makes the deflater write raw deflate data with no zlib header or
            // checksum, at the strongest compression level.
            deflater = new Deflater(Deflater.BEST_COMPRESSION, true /*nowrap*/);
            buf = new byte[32768];
        }

        @Override
        public void onImageDequeued(ControlImage firstImage) {
            // A dequeue can leave no next image, so null is skipped here; onQueueNoLongerEmpty
            // passes its image on without this check.
            if (firstImage != null) {
                sendControlImage(firstImage);
            }
        }

        @Override
        public void onQueueNoLongerEmpty(ControlImage firstImage) {
            sendControlImage(firstImage);
        }

        /**
         * Send the image to the accessory.
         */
        private void sendControlImage(ControlImage controlImage) {
            // Images that arrive while the accessory is on another level are not sent, and this
            // method does not retry them.
            if (accessoryState.isOnControlLevel()) {
                byte[] displayData = controlImage.getImageData(1);
                // Only full 128 by 128 images are compressed; any other size, for example a 40 by
                // 20 partial update, is sent uncompressed.
                if (controlImage.getHeight() == 128 && controlImage.getWidth() == 128) {
                    // Calling setInput and then finish tells the deflater that all input is
                    // present, so the single deflate call below writes the whole stream into buf.
                    deflater.setInput(displayData, 0, displayData.length);
                    deflater.finish();
                    int numBytes = deflater.deflate(buf);
                    assert(deflater.finished() == true);
                    connController.sendCommand(new CompressedOpenAppImageResponse(
                            controlImage.getXOffset(), controlImage.getYOffset(),
                            controlImage.getWidth(), controlImage.getHeight(), buf, numBytes));
                    // Resetting after each image lets the next image start a fresh stream on the
                    // same deflater; a finished deflater that is not reset writes no further
                    // output.
                    deflater.reset();
                } else {
                    connController.sendCommand(new OpenAppImage(
                            controlImage.getXOffset(), controlImage.getYOffset(),
                            controlImage.getWidth(), controlImage.getHeight(), displayData));
                }

                AhaLog.d("Sent control image to accessory.");
            } else {
                AhaLog.d("Skipped sending control image, wrong level.");
            }
        }
    }

    /**
     * Turns control stack events into accessory commands and moves the shared image observer onto
     * whichever AEA is running.
     */
    private final class AhaEngineControlLevelAeaStackObserver
    implements ControlLevelAeaStack.ControlLevelAeaStackObserver {

        @Override
        public void onEmpty() {
            // With no controlling AEA left, the accessory is told to stop the open app.
            connController.sendCommand(new OpenAppStop());
        }

        @Override
        public void onAeaStarting(ControlAea aea) {
            // The image observer is attached before the start so images from the new AEA get sent.
            // If the accessory is not yet on the control level, it is asked to start the open app
            // first.
            aea.getControlImageQueue().setObserver(controlImageQueueObserver);

            if (!accessoryState.isOnControlLevel()) {
                connController.sendCommand(new OpenAppStartRequest());
            }
        }

        @Override
        public void onAeaStarted(ControlAea aea) {
            // Once started, the AEA is resumed at once if the accessory is already on the control
            // level; otherwise the resume waits for onLevelChanged.
            if (accessoryState.isOnControlLevel()) {
                mControlAeaStack.resumePausedAea();
            }
        }

        @Override
        public void onAeaStopped(ControlAea aea) {
            // The stopped AEA's queue loses the observer before the next paused AEA is resumed, so
            // its images no longer reach the accessory.
            aea.getControlImageQueue().removeObserver();

            if (accessoryState.isOnControlLevel()) {
                mControlAeaStack.resumePausedAea();
            }
        }

        @Override
        public void onAeaPaused(ControlAea aea) {
            // A paused AEA keeps its queue but no longer sends images; the screen state command
            // goes out only while the control level is started.
            aea.getControlImageQueue().removeObserver();

            if (accessoryState.isControlLevelStarted()) {
                connController.sendCommand(new OpenAppSetScreenstate(3));
            }
        }

        @Override
        public void onAeaResumed(ControlAea aea) {
        }

        @Override
        public void onAeaResuming(ControlAea aea) {
            // Reattaching on resume lets the AEA's queued images reach the accessory again.
            aea.getControlImageQueue().setObserver(controlImageQueueObserver);
        }

        @Override
        public void onNoLongerEmpty() {
        }
    }

    private void sendWidgetAppLevelInvalidate() {
        connController.sendCommand(new LevelInvalidate(LevelInvalidate.WIDGET_APP_LEVEL));
    }

    /**
     * Called when widget image has been updated if current baselevel is widget level.
     *
     * @param index Index of the widget in the widget list
     * @param aea the Aea that has been updated
     */
    protected void onInvalidatingWidget(int index, Aea aea) {
        connController.sendCommand(new WidgetInvalidate(index));
    }

    /**
     * An empty hook that subclasses can override; onBaseLevelChanged runs it when the base level
     * moves from event level to widget or control app list level.
     */
    protected void onChangedFromEventLevelToWidgetOrControlLevel() {
    }

    /**
     * Publishes the connection state and the device config's marketing name through the
     * registrator, then sends a connection status intent only to LWM AEAs whose package is enabled
     * in settings.
     */
    public void setLwmAccessoryConnectionStatus(boolean isConnected) {
        LwmAhaRegistratorImpl.setAccessoryConnectionStatus(contentResolver, isConnected,
                mLwmConfig.getDeviceConfig().getMarketingName());
        // Disabled LWM AEAs are skipped, so they are told about neither connects nor disconnects.
        for (Aea aea : aeaProvider.getLwmAeaList()) {
            if (ahaSettings.isAeaEnabled(aea.getPackageName())) {
                aea.sendConnectionStatusIntent(isConnected);
            }
        }
    }

    /**
     * Stores every part and registers this engine's observers, receivers and content observers, so
     * callbacks can come in from the subsystems once their registration line has run.
     */
    public AhaEngine(
            Context context,
            AccessoryState accessoryState,
            ConnectionController aConnectionController,
            AhaSettings ahaSettings,
            AhaIntentSender ahaIntentSender,
            LwmAhaConfig lwmConfig,
            AhaImageFactory ahaImageFactory,
            AeaFactory aeaFactory,
            AeaProvider aeaProvider,
            SourceProvider sourceProvider,
            EventProvider eventProvider,
            FotaController fotaController,
            LocalServerConnection localServerConnection,
            AhaEventObserver ahaEventObserver,
            ControlLevelAeaStack controlAeaStack,
            ServiceTerminator terminationRunner) {
        this.mLwmConfig = lwmConfig;
        this.ahaIntentSender = ahaIntentSender;
        this.ahaSettings = ahaSettings;
        this.ahaSettingsObserver = new AhaEngineSettingsObserver();
        // From here on, settings changes reach AhaEngineSettingsObserver.
        this.ahaSettings.addObserver(ahaSettingsObserver);
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.aeaFactory = aeaFactory;
        this.ahaImageFactory = ahaImageFactory;
        this.sourceProvider = sourceProvider;
        this.eventProvider = eventProvider;
        this.aeaProvider = aeaProvider;
        // Widget image updates from the provider reach widgetImageUpdateObserver from here on.
        this.aeaProvider.setWidgetImageUpdateObserver(widgetImageUpdateObserver);
        this.accessoryState = accessoryState;
        this.accessoryStateObserver = new AhaAccessoryStateObserver();
        this.accessoryState.addObserver(this.accessoryStateObserver);
        this.mControlAeaStack = controlAeaStack;
        this.mControlAeaStack.addObserver(new AhaEngineControlLevelAeaStackObserver());
        this.timeProvider = new TimeProviderImpl(context);
        this.lwmChangeHandler = new Handler();
        this.connController = aConnectionController;
        // The engine itself receives connection events through addConnectionObserver.
        this.connController.addConnectionObserver(this);
        this.extensionsContentObserver =
                new ExtensionsContentObserver(lwmChangeHandler, contentResolver, aeaProvider);
        this.eventsContentObserver = new EventsContentObserver(lwmChangeHandler, this);
        this.sourceContentObserver = new SourceContentObserver(lwmChangeHandler, this);
        this.mLocalServerConnection = localServerConnection;
        final PngDecoder decoder = new PngDecoder(context);

        // getImageFactory returns ahaImageFactory, which is assigned above, so the receiver gets
        // the injected factory.
        this.controlDisplayDataReceiver = new ControlDisplayDataReceiver(
                aeaProvider, getImageFactory(), decoder, mControlAeaStack);
        this.controlLedReceiver = new ControlLedReceiver(aeaProvider, aConnectionController);
        this.controlVibrateReceiver = new ControlVibrateReceiver(aeaProvider, aConnectionController);
        this.controlStopVibrateReceiver =
                new ControlStopVibrateReceiver(aeaProvider, aConnectionController);
        this.controlSetScreenStateReceiver = new ControlSetScreenStateReceiver(
                aeaProvider, aConnectionController, mControlAeaStack);
        this.controlStartReceiver = new ControlStartReceiver(aeaProvider, mControlAeaStack);
        this.controlStopReceiver = new ControlStopReceiver(aeaProvider, mControlAeaStack);
        this.controlClearScreenReceiver = new ControlClearScreenReceiver(aeaProvider, mControlAeaStack);
        this.sensorRegisterReceiver = new SensorRegisterReceiver(aeaProvider,
                mLocalServerConnection, aConnectionController, mControlAeaStack);
        this.sensorUnregisterReceiver = new SensorUnregisterReceiver(aeaProvider,
                mLocalServerConnection, aConnectionController);
        this.widgetEnterNextLevelReceiver = new WidgetEnterNextLevelReceiver(
                aeaProvider, aConnectionController, mControlAeaStack);
        this.widgetImageUpdateReceiver = new WidgetImageUpdateReceiver(
                aeaProvider, accessoryState, aConnectionController);
        this.aeaIntentReceivers = new AeaIntentReceiver[] {
                controlDisplayDataReceiver,
                controlLedReceiver,
                controlVibrateReceiver,
                controlSetScreenStateReceiver,
                controlStartReceiver,
                controlStopReceiver,
                controlClearScreenReceiver,
                sensorRegisterReceiver,
                sensorUnregisterReceiver,
                widgetEnterNextLevelReceiver,
                widgetImageUpdateReceiver,
                controlStopVibrateReceiver};
        // Receivers are registered only after the array is complete; each one registers itself
        // with the context.
        registerAeaIntentReceivers();
        // Both receivers are given the context, and close unregisters both.
        mTimeChangedReceiver = new TimeChangedReceiver(context);
        mLanguageChangedReceiver = new LanguageChangedReceiver(context);
        registerContentObservers();
        this.terminationRunner = terminationRunner;
        this.terminationRunner.onDisconnected();
        this.connController.addConnectionObserver(terminationRunner);
        mAhaEventObserver = ahaEventObserver;
        this.eventProvider.addObserver(mAhaEventObserver);
        // The refresh handler gets the widget list as it is at this point.
        this.mWidgetRefreshHandler = new WidgetRefreshHandler(aeaProvider.getWidgetList());
        this.mFotaController = fotaController;
        this.mAeaListObserver = new AhaEngineAeaListObserver();
        // The list listener is added last, after everything else is wired.
        aeaProvider.addListener(mAeaListObserver);
    }

    /**
     * Registers the three content observers, and unregisterContentObservers undoes them in the
     * same order.
     */
    private void registerContentObservers() {
        extensionsContentObserver.register();
        eventsContentObserver.register();
        sourceContentObserver.register();

    }

    private void unregisterContentObservers() {
        extensionsContentObserver.unregister();
        eventsContentObserver.unregister();
        sourceContentObserver.unregister();
    }

    public ExtensionsContentObserver getExtensionsContentObserver() {
        return extensionsContentObserver;
    }

    public AccessoryState getAccessoryState() {
        return accessoryState;
    }

    public AeaFactory getAeaFactory() {
        return aeaFactory;
    }

    public AeaProvider getAeaProvider() {
        return aeaProvider;
    }

    public AhaIntentSender getAhaIntentSender() {
        return ahaIntentSender;
    }

    public AhaSettings getAhaSettings() {
        return ahaSettings;
    }

    public AhaCommandSender getCommandSender() {
        return connController;
    }

    public ConnectionController getConnectionController() {
        return connController;
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }

    public Context getContext() {
        return context;
    }

    public EventProvider getEventProvider() {
        return eventProvider;
    }

    public AhaImageFactory getImageFactory() {
        return ahaImageFactory;
    }

    public LocalServerConnection getLocalServerConnection() {
        return mLocalServerConnection;
    }

    public Handler getLwmChangeHandler() {
        return lwmChangeHandler;
    }

    public SourceProvider getSourceProvider() {
        return sourceProvider;
    }

    public TimeProvider getTimeProvider() {
        return timeProvider;
    }

    /**
     * Refreshes the events first, then the AEA list.
     */
    public void refreshAeaData() {
        eventProvider.refresh();
        aeaProvider.refresh();
    }

    /**
     * Each receiver registers itself with the engine's context.
     */
    private void registerAeaIntentReceivers() {
        for (AeaIntentReceiver receiver : aeaIntentReceivers) {
            receiver.register(context);
        }
    }

    /**
     * Unregisters every receiver in the array from the engine's context.
     */
    private void unregisterAeaIntentReceivers() {
        for (AeaIntentReceiver receiver : aeaIntentReceivers) {
            context.unregisterReceiver(receiver);
        }
    }

    public ControlStartReceiver getControlStartReceiver() {
        return controlStartReceiver;
    }

    public ControlStopReceiver getControlStopReceiver() {
        return controlStopReceiver;
    }

    /**
     * Releases all registrations made in the constructor and stops the termination timer and the
     * widget refresh.
     * Observers added to settings, providers and the connection are not removed here.
     */
    public void close() {
        unregisterContentObservers();
        unregisterAeaIntentReceivers();
        mTimeChangedReceiver.unregister();
        mLanguageChangedReceiver.unregister();
        terminationRunner.stopTerminationTimer();
        mWidgetRefreshHandler.stopRefreshing();
    }

    public FotaController getFotaController() {
        return mFotaController;
    }

    public void onLanguageChanged() {
        AhaLog.d("onLanguageChanged");
        AhaLog.d("Base level %s.", accessoryState.getBaseLevel());
        // We need to clear all cached resources and recreate so localized resources are loaded.
        ahaImageFactory.clearCachedResources();
        // The action depends on the base level. A controlling NoEventsAea is resumed so it
        // redraws, the event or widget/app level is invalidated, and other base levels only log.
        if (accessoryState.isControlLevelBaseLevel()) {
            if (!mControlAeaStack.isEmpty()) {
                ControlAea controllingAea = mControlAeaStack.getControllingAea();
                AhaLog.d("non empty control stack, %s", controllingAea.getAea());
                // Only a controlling AEA of type NoEventsAea gets onResume; other control AEAs are
                // not redrawn here.
                if (controllingAea instanceof NoEventsAea) {
                    AhaLog.d("onResume");
                    ((NoEventsAea) controllingAea).onResume();
                }
            }
        } else if (accessoryState.isEventLevelBaseLevel()) {
            // Re-send the events to the accessory so it gets new localized strings.
            connController.sendCommand(new LevelInvalidate(LevelInvalidate.EVENT_LEVEL));
        } else if (accessoryState.isControlAppListLevelBaseLevel()) {
            connController.sendCommand(new LevelInvalidate(LevelInvalidate.WIDGET_APP_LEVEL));
        } else {
            AhaLog.d("Unknown base level %s.", accessoryState.getBaseLevel());
        }
        // After the level-specific step, AEA graphics and events are refreshed for every base
        // level.
        aeaProvider.refreshGraphics();
        eventProvider.refresh();
    }

    /**
     * A clock change sends the new time and then runs the same graphics and event refresh as a
     * language change.
     */
    public void onTimeChanged() {
        connController.sendCommand(new TimeNotification(timeProvider));
        aeaProvider.refreshGraphics();
        eventProvider.refresh();
    }

    /**
     * Marks the accessory as connected; the time, LWM status and level sync wait for
     * onVersionCompatibilityVerified.
     */
    @Override
    public void onConnected() {
        AhaLog.d("Connected");
        accessoryState.setConnected(true);
    }

    @Override
    public void onVersionCompatibilityVerified() {
        // An ongoing FOTA upgrade is aborted once a compatible accessory has been verified.
        if (mFotaController.isUpdateOngoing()) {
            mFotaController.abortUpgrade();
        }
        // Sends the time, reports the connection to LWM AEAs, invalidates all levels only if not
        // yet synced, then notifies about new events.
        connController.sendCommand(new TimeNotification(timeProvider));
        setLwmAccessoryConnectionStatus(true);
        // Keep track if we already have been synced with the accessory.
        if (!accessoryState.isSyncedWithAccessory()) {
            connController.sendCommand(new LevelInvalidate(LevelInvalidate.ALL));
            accessoryState.markAsSyncedWithAccessory();
        }
        mAhaEventObserver.notifyAboutNewEvents();
    }

    @Override
    public void onDisconnected() {
        AhaLog.d("Disconnected");
        // Reports the disconnect to enabled LWM AEAs the same way the connect was reported.
        accessoryState.setConnected(false);
        setLwmAccessoryConnectionStatus(false);
        // Widget refresh stops on disconnect; in this class it starts again only when
        // onLevelChanged sees the widget allowance switch on.
        mWidgetRefreshHandler.stopRefreshing();
    }
}
