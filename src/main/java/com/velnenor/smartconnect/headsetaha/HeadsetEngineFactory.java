/*
 * Builds a fully wired headset engine from an Android context and an engine configuration, and
 * leaves the Bluetooth configuration and the firmware configuration to subclasses. createAhaEngine
 * builds each shared collaborator once: the protocol, connection controller, settings, accessory
 * state, image factory, content providers, firmware update controller and event queue. It then
 * passes those same instances to both the command handler and the engine, so the two work on the
 * same state. The protocol is created before any handler exists and only receives the handler once
 * that is built; last, the engine is registered with the handler as a version-compatibility
 * observer.
 */
package com.velnenor.smartconnect.headsetaha;

import android.content.Context;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaEngineFactory;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaIntentSenderImpl;
import com.sonyericsson.j2.AhaService;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.Protocol;
import com.sonyericsson.j2.ServiceTerminator;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.connection.BluetoothConnectionController;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.connection.LocalServerConnection;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.LwmEventProvider;
import com.sonyericsson.j2.content.LwmSourceProvider;
import com.sonyericsson.j2.content.SourceProvider;
import com.sonyericsson.j2.fota.FirmwareConfiguration;
import com.sonyericsson.j2.fota.FirmwareFetcher;
import com.sonyericsson.j2.fota.FotaController;
import com.velnenor.smartconnect.headsetaha.tracinfo.ContactInfoProvider;
import com.velnenor.smartconnect.headsetaha.tracinfo.MediaInfoProvider;
import com.velnenor.smartconnect.headsetaha.tts.TtsController;
import com.velnenor.smartconnect.headsetaha.tts.TtsControllerFactory;

/**
 * The factory for HeadsetEngine.
 */
public abstract class HeadsetEngineFactory extends AhaEngineFactory {
    /**
     * Creates HeadsetEngine.
     *
     * @param context The context.
     * @param engineConfig The AHA engine configuration.
     * @return The engine instance.
     */
    @Override
    public AhaEngine createAhaEngine(Context context, LwmAhaConfig engineConfig) {
        // The subclass hook runs first so that its Bluetooth configuration is ready for the
        // connection controller built two steps later.
        final BluetoothConnectionController.BluetoothConfiguration btConfig = createHeadsetBtConfig();
        // The protocol starts without a handler; it is handed to the connection controller now and
        // gets its command handler only after that handler is constructed below.
        final Protocol protocol = new Protocol();
        final ConnectionController connController = createConnectionController(context, btConfig, protocol);
        // This one settings instance is shared by the event provider, extension factory and
        // provider, TTS factory, queue, event observer, command handler and engine.
        final HeadsetStoredAhaSettings ahaSettings = new HeadsetStoredAhaSettings(context);
        final HeadsetAccessoryState accessoryState = new HeadsetAccessoryState();
        final HeadsetImageFactory imageFactory = new HeadsetImageFactory(context);
        final AhaIntentSender ahaIntentSender = new AhaIntentSenderImpl(context);
        final SourceProvider sourceProvider = new LwmSourceProvider(context.getContentResolver());
        // The event provider needs the source provider and settings created above, so their
        // creation must stay before this line.
        final EventProvider eventProvider = new LwmEventProvider(imageFactory, context.getContentResolver(), sourceProvider, ahaSettings);
        final AeaFactory aeaFactory = new HeadsetAeaFactory(imageFactory, ahaIntentSender, eventProvider, sourceProvider, ahaSettings.getAppSortSettings());
        final CallLogAeaAdaptor callLogAeaAdaptor = new CallLogAeaAdaptor(context, imageFactory);
        // The call log extension is built by its adaptor from the context and image factory and
        // passed in as a separate entry, next to the host package name from the configuration.
        final AeaProvider aeaProvider = new HeadsetAeaProvider(ahaSettings, aeaFactory, context.getContentResolver(), context, engineConfig.getHostAppConfig().getAhaPackageName(), callLogAeaAdaptor.getAea());
        final FirmwareFetcher firmwareFetcher = new FirmwareFetcher(R.raw.firmware, context);
        // Firmware comes from a bundled raw resource through the fetcher, and its configuration
        // comes from the subclass hook, which gets the same accessory state as the controller.
        final FotaController fotaController = new FotaController(context, accessoryState, firmwareFetcher, connController, createFirmwareConfiguration(context, accessoryState));
        // The local server connection is given an iterator over the sensors listed in the engine
        // configuration.
        final LocalServerConnection localServerConnection = new LocalServerConnection(engineConfig.getSensorConfig().getSensors().iterator());
        final MediaInfoProvider mediaInfoProvider = new MediaInfoProvider(context, connController);
        final TtsController ttsController = new TtsControllerFactory(ahaSettings, context).createTtsController();
        final ControlLevelAeaStack controlAeaStack = new ControlLevelAeaStack(ahaSettings);
        // The queue is created before the event observer and the command handler because both take
        // it. Its constructor also registers a connection observer on the controller.
        final NotificationEventsQueue notificationEventsQueue = new NotificationEventsQueue(connController, ahaSettings);
        final HeadsetAhaEventObserver ahaEventObserver = new HeadsetAhaEventObserver(connController, ahaSettings, accessoryState, sourceProvider, eventProvider, notificationEventsQueue);
        final ServiceTerminator terminationRunner = new ServiceTerminator(context, AhaService.class);
        // Going through the overridable hook lets a subclass supply a different handler. The
        // contact info provider is created inline, so only the handler holds it.
        final HeadsetCommandHandler commandHandler = createHeadsetCommandHandler(connController, aeaProvider, imageFactory, accessoryState, ahaSettings, ahaIntentSender,
                new ContactInfoProvider(context), mediaInfoProvider, eventProvider, fotaController, ttsController, controlAeaStack, notificationEventsQueue, terminationRunner);
        // The handler is attached only at this point because building it needed the connection
        // controller, which already holds this protocol.
        protocol.setHandler(commandHandler);
        final AhaEngine engine = new HeadsetEngine(context, accessoryState, connController, ahaSettings, ahaIntentSender, engineConfig, imageFactory, aeaFactory, aeaProvider,
                sourceProvider, eventProvider, fotaController, mediaInfoProvider, localServerConnection, ttsController, ahaEventObserver, controlAeaStack, terminationRunner);
        // The engine must exist before it can observe version compatibility, so this registration
        // comes after construction and just before the engine is returned.
        commandHandler.addVersionCompatibilityObserver(engine);
        return engine;
    }

    /**
     * Overridable hook. By default it builds a HeadsetCommandHandler and passes every argument
     * through in the same order.
     */
    protected HeadsetCommandHandler createHeadsetCommandHandler(ConnectionController connController, AeaProvider aeaProvider, HeadsetImageFactory imageFactory,
            HeadsetAccessoryState accessoryState, AhaSettings ahaSettings, AhaIntentSender ahaIntentSender, ContactInfoProvider contactInfoProvider,
            MediaInfoProvider mediaInfoProvider, EventProvider eventProvider, FotaController fotaController, TtsController ttsControler, ControlLevelAeaStack controlAeaStack,
            NotificationEventsQueue notificationEventsQueue, ServiceTerminator terminationRunner) {
        return new HeadsetCommandHandler(connController, aeaProvider, imageFactory, accessoryState, ahaSettings, ahaIntentSender, contactInfoProvider, mediaInfoProvider,
                eventProvider, fotaController, ttsControler, controlAeaStack, notificationEventsQueue, terminationRunner);
    }

    /**
     * Creates the firmware configuration for the headset.
     * @param context
     *          {@link Context}
     * @param accessoryState
     *          {@link AccessoryState}
     * @return
     *        new firmware configuration
     */
    protected abstract FirmwareConfiguration createFirmwareConfiguration(Context context, AccessoryState accessoryState);

    /**
     * Creates custom BluetoothConfiguration. Implemented by respective core application.
     * @return BluetoothConfiguration
     */
    protected abstract BluetoothConnectionController.BluetoothConfiguration createHeadsetBtConfig();
}
