package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaService;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.connection.ConnectionController;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.calllog.CallLogStandinProvider;
import standin.contacts.ContactsStandinProvider;
import standin.headset.HeadsetStandin;
import standin.hostapp.HostAppProvider;

/**
 * Does the host's part around the app: the host app and the phone's providers, the paired headset
 * wired to the app's RFCOMM socket, and the service start that the host app gives.
 */
public final class Host {
    public static final String HEADSET_ADDRESS = "00:11:22:33:44:55";
    public static final long TIMEOUT_MS = 20000;
    /**
     * Runs only what is already due on the main looper; delayed posts need the clock moved, as
     * ExtensionsTest.reload does.
     */
    public static final Runnable PUMP = new Runnable() {
        @Override
        public void run() {
            shadowOf(Looper.getMainLooper()).idle();
        }
    };

    /**
     * Set by installHostApp and shared by every test that uses them.
     */
    public static HostAppProvider hostApp;
    public static ContactsStandinProvider contacts;
    public static CallLogStandinProvider callLog;

    private Host() {
    }

    /**
     * Registers the host-app stand-in and the phone's providers, and marks the host app installed
     * at a version the app accepts.
     */
    public static void installHostApp(Application app) {
        // One provider serves both authorities, listed with ';' as Android separates authorities.
        hostApp = Robolectric.setupContentProvider(HostAppProvider.class,
                Registration.AUTHORITY + ";" + Notification.AUTHORITY);
        contacts = Robolectric.setupContentProvider(ContactsStandinProvider.class,
                ContactsContract.AUTHORITY);
        callLog = Robolectric.setupContentProvider(CallLogStandinProvider.class, CallLog.AUTHORITY);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sonyericsson.extras.liveware";
        info.versionCode = 30113;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Pairs a headset named after the config's marketing name and wires a stand-in headset to a
     * fresh socket that the app's next connect gets (Robolectric hands out one socket until it is
     * reset). As on a phone, the app's read fails with an IOException once the headset hangs up.
     */
    public static HeadsetStandin pairHeadset(Aha aha) throws Exception {
        // Clears the socket Robolectric handed out before, so the app's next connect gets the one
        // made below.
        ShadowBluetoothDevice.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(HEADSET_ADDRESS);
        shadowOf(device).setName(aha.getLwmConfig().getDeviceConfig().getMarketingName() + " 1");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The socket then reports the paired headset as its device.
        ReflectionHelpers.setField(socket, "mDevice", device);
        PipedInputStream appIn = new PipedInputStream() {
            @Override
            public synchronized int read(byte[] b, int off, int len) throws IOException {
                int read = super.read(b, off, len);
                // The piped stream returns -1 once the headset's end closes; a phone's socket read
                // throws instead, so the app's read loop sees the same failure.
                if (read < 0) {
                    throw new IOException("bt socket closed, read return: " + read);
                }
                return read;
            }
        };
        PipedOutputStream toApp = new PipedOutputStream(appIn);
        // The app reads what the headset writes into toApp, and the headset reads the app's writes
        // from the socket's output sink.
        ReflectionHelpers.setField(shadowOf(socket), "inputStream", appIn);
        return new HeadsetStandin(toApp, shadowOf(socket).getOutputStreamSink());
    }

    /**
     * Starts the service as the host app does, without an address, and waits for the link and its
     * write thread (commands sent before that thread is ready are dropped).
     */
    public static ServiceController<AhaService> startService(Aha aha) throws Exception {
        // Flags 0 and start id 1; the intent carries no address.
        ServiceController<AhaService> service = Robolectric.buildService(AhaService.class,
                new Intent(aha, AhaService.class)).create().startCommand(0, 1);
        ConnectionController link = aha.getAhaEngine().getConnectionController();
        // The write handler is read reflectively, since commands sent before it exists are
        // dropped.
        await(() -> link.isConnected() && ReflectionHelpers.getField(link, "mWriteHandler") != null);
        return service;
    }

    /**
     * Runs the app's main looper until the condition holds, and fails when it does not within the
     * timeout.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time because the app's threads run on their own.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            PUMP.run();
            // Short sleeps give the app's other threads time to move between pumps.
            Thread.sleep(10);
        }
        // Checked once more, so a condition that turns true right at the deadline passes;
        // otherwise this fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The headset goes away: its end of the stream closes, and the app sees the link drop.
     */
    public static void dropLink(Aha aha, HeadsetStandin headset) throws Exception {
        // Closing the headset's end makes the app's read throw, which drops the link.
        headset.hangUp();
        await(() -> !aha.getAhaEngine().getConnectionController().isConnected());
    }

    /**
     * Pairs and connects the headset, and runs the handshake through to the app's answers to
     * VersionResponse.
     */
    public static HeadsetStandin connect(Aha aha, String firmwareVersion) throws Exception {
        HeadsetStandin headset = pairHeadset(aha);
        startService(aha);
        headset.handshake(3, firmwareVersion, TIMEOUT_MS, PUMP);
        // The handshake counts as done only once the app has sent this command.
        headset.waitFor(Command.COMMAND_LEVEL_INVALIDATE, TIMEOUT_MS, PUMP);
        return headset;
    }

    /**
     * Registers an extension in the host app as an extension's own registration does: its row in
     * the extensions table and its API registration for one host app.
     */
    public static void addExtension(Context context, String packageName, String name, String iconUri,
            String bwIconUri, int notificationApi, String hostApp, int controlApi) {
        ContentValues extension = new ContentValues();
        extension.put("packageName", packageName);
        extension.put("name", name);
        // Derived from the package: "com.example.radio" gets "com.example.radio.key".
        extension.put("extension_key", packageName + ".key");
        extension.put("extensionIconUri", iconUri);
        extension.put("extensionIconUriBlackWhite", bwIconUri);
        extension.put("iconLargeUri", iconUri);
        extension.put("notificationApiVersion", notificationApi);
        // The inserted row's URI ends in its numeric id, which links the API registration to this
        // extension.
        Uri row = context.getContentResolver().insert(Registration.Extension.URI, extension);
        ContentValues registration = new ContentValues();
        registration.put("extensionId", Long.parseLong(row.getLastPathSegment()));
        registration.put("hostAppPackageName", hostApp);
        registration.put("widgetApiVersion", 0);
        registration.put("controlApiVersion", controlApi);
        registration.put("sensorApiVersion", 0);
        context.getContentResolver().insert(Registration.ApiRegistration.URI, registration);
    }

    /**
     * Writes a picture as a PNG file in the app's files, as an extension ships its images.
     *
     * @return the file URI of the PNG
     */
    public static String writePng(Context context, String name, Bitmap bitmap) throws Exception {
        File file = new File(context.getFilesDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file).toString();
    }
}
