/*
 * Extends the base engine with media info, a TTS controller and a receiver for TTS data
 * installation, and wires observers in the constructor. Settings changes push the TTS state and
 * the menu preferences to the accessory. AEA list sync pushes whether the app list is empty, and
 * menu-level changes create or shut down the TTS engine around the notification level. Connecting
 * and disconnecting register and unregister the media receiver. Once protocol compatibility is
 * verified, the preferences and TTS state are sent before the base class continues.
 */
package com.velnenor.smartconnect.headsetaha;

import android.content.Context;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AeaListObserver;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.ServiceTerminator;
import com.sonyericsson.j2.commands.PreferenceCommand;
import com.sonyericsson.j2.commands.SimplePreferenceCommand;
import com.sonyericsson.j2.commands.TtsChangeEvent;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.connection.LocalServerConnection;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaEventObserver;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.SourceProvider;
import com.sonyericsson.j2.fota.FotaController;
import com.velnenor.smartconnect.headsetaha.tracinfo.MediaInfoProvider;
import com.velnenor.smartconnect.headsetaha.tts.TtsController;
import com.velnenor.smartconnect.headsetaha.tts.TtsDataInstalledReceiver;

/**
 * The central object for the app
 */
public class HeadsetEngine extends AhaEngine {

    private final MediaInfoProvider mMediaInfoProvider;
    private final TtsController mTtsController;
    private final Context mContext;
    /**
     * Created in the constructor but registered only through registerTtsDataInstalledReceiver;
     * close unregisters it if it is registered.
     */
    private final TtsDataInstalledReceiver mTtsDataInstalledReceiver;
    /**
     * Held with its headset type because isNewEventsEnabled is read from it when menu preferences
     * are sent.
     */
    private final HeadsetStoredAhaSettings mHeadsetAhaSettings;

    /**
     * Constructor
     * @param context the context.
     * @param accessoryState the AccessoryState.
     * @param connController the ConnectionController.
     * @param ahaSettings the AhaSettings.
     * @param ahaIntentSender the AhaIntentSender.
     * @param refConfig the LwmAhaConfig.
     * @param ahaImageFactory the AhaImageFactory.
     * @param aeaFactory the AeaFactory.
     * @param aeaProvider the AeaProvider.
     * @param sourceProvider the source provider.
     * @param eventProvider the EventProvider.
     * @param fotaController the FotaController.
     * @param mediaInfoProvider the MediaInfoProvider.
     * @param localServerConnection the LocalServerConnection.
     * @param ttsControler the TtsController.
     * @param ahaEventObserver the AhaEventObserver.
     * @param controlAeaStack The stack of control level AEAs.
     * @param terminationRunner the ServiceTerminator.
     */
    public HeadsetEngine(Context context, AccessoryState accessoryState,
            final ConnectionController connController, final HeadsetStoredAhaSettings ahaSettings,
            AhaIntentSender ahaIntentSender, LwmAhaConfig refConfig,
            AhaImageFactory ahaImageFactory, AeaFactory aeaFactory, final AeaProvider aeaProvider,
            SourceProvider sourceProvider, EventProvider eventProvider,
            FotaController fotaController, MediaInfoProvider mediaInfoProvider,
            LocalServerConnection localServerConnection, TtsController ttsControler, 
            AhaEventObserver ahaEventObserver, ControlLevelAeaStack controlAeaStack,
            ServiceTerminator terminationRunner) {
        super(context, accessoryState, connController, ahaSettings, ahaIntentSender, refConfig,
                ahaImageFactory, aeaFactory, aeaProvider, sourceProvider, eventProvider, fotaController,
                localServerConnection, ahaEventObserver, controlAeaStack, terminationRunner);
        mMediaInfoProvider = mediaInfoProvider;
        mTtsController = ttsControler;
        mContext = context;
        mTtsDataInstalledReceiver = new TtsDataInstalledReceiver(mContext, mTtsController);
        mHeadsetAhaSettings = ahaSettings;
        // Of the settings callbacks, only TTS enabled changes and AEA enable/disable changes send
        // anything; the rest are ignored.
        ahaSettings.addObserver(new AhaSettings.AhaSettingsObserver() {

            @Override
            public void onWidgetEnabledDisabled(String appId) {
                // Ignore
            }

            @Override
            public void onTtsLanguageChanged() {
                // Ignore
            }

            @Override
            public void onTtsEnabledChanged() {
                // The new TTS state goes out through the connection controller captured from the
                // constructor, not through getCommandSender.
                connController.sendCommand(
                        new TtsChangeEvent(ahaSettings.isTtsEnabled()));
            }

            @Override
            public void onHideNameChanged() {
                // Ignore
            }

            @Override
            public void onAeaEnabledDisabled(String appId) {
                // Toggling any single AEA resends all three menu preferences, including the call
                // log flag.
                sendMenuPreferences();
            }

            @Override
            public void onCallNotificationChanged() {
                // Ignore
            }

            @Override
            public void onShowAeaInNewEventFlowChanged(String packageName) {
                // Ignore
            }
        });
        // Only a completed sync sends anything; single adds and removals leave the app-list
        // preference unchanged until the next sync or menu-preference send.
        aeaProvider.addListener(new AeaListObserver() {
            @Override
            public void onAeaRemoved(Aea aea) {
                // Ignore
            }

            @Override
            public void onAeaListSynced() {
                // Update the content presence indicator of the app, since we now has the complete list
                // of installed apps
                connController.sendCommand(new SimplePreferenceCommand(PreferenceCommand.PREFERENCE_SHOW_APP_LIST,
                        !aeaProvider.isAppListEmpty()));
            }

            @Override
            public void onAeaAdded(Aea aea) {
                // Ignore
            }
        });

        accessoryState.addObserver(new AccessoryState.AccessoryStateObserver() {
            
            @Override
            public void onLevelChanged(AccessoryState.MenuLevel previousMenuLevel,
                    AccessoryState.MenuLevel currentMenuLevel) {
                // Leaving the notification level is checked first, and entering it only otherwise.
                // Both branches act only when TTS is enabled in the settings at the moment of the
                // level change.
                if (previousMenuLevel == AccessoryState.MenuLevel.LanceNotificationLevel) {
                    if (getAhaSettings().isTtsEnabled()) {
                        mTtsController.shutdown();
                    }
                } else if (currentMenuLevel == AccessoryState.MenuLevel.LanceNotificationLevel) {
                    if (getAhaSettings().isTtsEnabled()) {
                        // Init the TTS engine when entering the notification level.
                        getTtsController().createEngine();
                    }
                }
            }

            @Override
            public void onBaseLevelChanged(AccessoryState.MenuLevel previousMenuLevel,
                    AccessoryState.MenuLevel currentMenuLevel) {
                // Ignore
            }
        });
        getConnectionController().addConnectionObserver(new ConnectionController.AhaConnectionObserver() {

            @Override
            public void onDisconnected() {
                // On disconnect the media receiver is unregistered and the A2DP source flag is
                // reset, the same state an A2DP deactivated event leaves.
                mMediaInfoProvider.unregisterReceiver();
                mTtsController.setIsA2dpSource(false);

            }

            @Override
            public void onConnected() {
                // The media receiver is registered on every connect, pairing with the unregister
                // on disconnect.
                mMediaInfoProvider.registerReceiver();
            }
        });
    }

    /**
     * Get the TtsController
     * @return the TtsController
     */
    public TtsController getTtsController() {
        return mTtsController;
    }

    @Override
    public void close() {
        // Base shutdown runs first; the TTS data receiver is then unregistered only if it was
        // registered, so calling close without registering is allowed.
        super.close();
        if (mTtsDataInstalledReceiver.isRegistered()) {
            mTtsDataInstalledReceiver.unregister();
        }
    }

    /**
     * Registers only when not already registered, so repeated calls have no further effect; close
     * undoes it.
     */
    public void registerTtsDataInstalledReceiver() {
        if (!mTtsDataInstalledReceiver.isRegistered()) {
            mTtsDataInstalledReceiver.register();
        }
    }

    @Override
    public void onVersionCompatibilityVerified() {
        // The call notification preference, menu preferences and TTS state are sent before the
        // base class handles verification, so they go out ahead of whatever the base sends next.
        sendCallNotificationPreference();
        sendMenuPreferences();
        getCommandSender().sendCommand(new TtsChangeEvent(getAhaSettings().isTtsEnabled()));
        super.onVersionCompatibilityVerified();
    }
    
    /**
     * Sends three preferences: whether new events are enabled, whether the app list is non-empty,
     * and whether the call log AEA is enabled in the settings.
     */
    private void sendMenuPreferences() {
        getCommandSender().sendCommand(
                new SimplePreferenceCommand(PreferenceCommand.PREFERENCE_SHOW_NEW_EVENTS,
                        mHeadsetAhaSettings.isNewEventsEnabled()));
        getCommandSender().sendCommand(new SimplePreferenceCommand(PreferenceCommand.PREFERENCE_SHOW_APP_LIST,
                !getAeaProvider().isAppListEmpty()));
        getCommandSender().sendCommand(new SimplePreferenceCommand(PreferenceCommand.PREFERENCE_SHOW_CALL_LOG,
                getAhaSettings().isAeaEnabled(CallLogAeaAdaptor.getCallLogPackageName())));
    }

}
