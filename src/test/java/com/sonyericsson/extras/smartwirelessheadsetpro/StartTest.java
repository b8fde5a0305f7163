package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.lwm.LwmUpgradeActivity;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * The app's start from its manifest, with and without the host app, and the handshake with the
 * headset.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * An unfiltered query, so the count is every row in the table; the finally block closes the
     * cursor even if getCount throws.
     */
    private static int count(Uri uri) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void withoutHostAppTheStartShowsTheUpgradePrompt() {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        // The start from the manifest launches the prompt by itself; getNextStartedActivity
        // returns that queued intent, which is then used to build the prompt.
        Intent started = shadowOf(aha).getNextStartedActivity();
        assertEquals(LwmUpgradeActivity.class.getName(), started.getComponent().getClassName());

        // On a phone with no app store, the update button closes the prompt.
        shadowOf(aha).checkActivities(true);
        LwmUpgradeActivity prompt = Robolectric.buildActivity(LwmUpgradeActivity.class, started)
                .setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Runs what the click posted to the main thread, so the finish request has taken effect
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.isFinishing());
    }

    @Test
    @Config(application = HostedLanceAha.class)
    public void startRegistersTheHeadsetOpensHomeAndTheHandshakeSendsPreferencesTimeAndInvalidate()
            throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        // HostedLanceAha's host app is expected to register exactly one host, one device and one
        // display, and at least one input and LED row.
        assertEquals(1, count(Registration.HostApp.URI));
        assertEquals(1, count(Registration.Device.URI));
        assertEquals(1, count(Registration.Display.URI));
        assertTrue(count(Registration.Input.URI) > 0);
        assertTrue(count(Registration.Led.URI) > 0);

        HeadsetHomeActivity home = Robolectric.buildActivity(HeadsetHomeActivity.class).setup().get();
        assertTrue(home.getPreferenceScreen().getPreferenceCount() > 0);

        HeadsetStandin headset = Host.pairHeadset(aha);
        // A bonded device whose name is not known yet is passed over.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // This device is bonded but is given no name.
        BluetoothDevice nameless = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(nameless).setBondState(BluetoothDevice.BOND_BONDED);
        // The LinkedHashSet keeps the nameless device ahead of the headset, so when the bonded
        // devices are iterated in order it is met first and has to be passed over.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(
                List.of(nameless, adapter.getRemoteDevice(Host.HEADSET_ADDRESS))));
        Host.startService(aha);

        // A protocol below 2 is told to update its firmware, and gets no preferences.
        headset.sendProtocolVersion(1);
        assertNotNull(headset.waitFor(Command.COMMAND_VERSION_REQUEST, Host.TIMEOUT_MS, Host.PUMP));
        headset.sendVersionResponse(aha.getString(R.string.bundled_firmware_app_version));
        // After protocol 1 and a version response, the round ends with the firmware-upgrade notice
        // instead of the level invalidate.
        assertNotNull(headset.waitFor(Command.COMMAND_FW_UPGRADE_NEEDED_NOTIFICATION,
                Host.TIMEOUT_MS, Host.PUMP));
        // Every command collected in this round is checked, so not one preference may have been
        // sent.
        for (Command command : headset.receive()) {
            assertNotEquals(Command.COMMAND_PREFERENCE, command.getId());
        }

        headset.sendProtocolVersion(3);
        assertNotNull(headset.waitFor(Command.COMMAND_VERSION_REQUEST, Host.TIMEOUT_MS, Host.PUMP));
        headset.sendVersionResponse(aha.getString(R.string.bundled_firmware_app_version));
        Command invalidate = headset.waitFor(Command.COMMAND_LEVEL_INVALIDATE, Host.TIMEOUT_MS,
                Host.PUMP);
        // The invalidate carries exactly one data byte, 2.
        assertArrayEquals(new byte[] {2}, ((HeadsetStandin.AppCommand) invalidate).getData());

        List<Integer> ids = new ArrayList<Integer>();
        List<List<Integer>> preferences = new ArrayList<List<Integer>>();
        for (Command command : headset.receive()) {
            ids.add(command.getId());
            // Each frame with id 112 adds its first two data bytes as a pair, in arrival order;
            // the bytes are signed, so values above 127 would read as negative.
            if (command.getId() == 112) {
                byte[] data = ((HeadsetStandin.AppCommand) command).getData();
                preferences.add(List.of((int) data[0], (int) data[1]));
            }
        }
        // Call notification on with names hidden (2), new events on, no apps, call log on.
        assertEquals(List.of(List.of(0, 2), List.of(5, 1), List.of(1, 0), List.of(4, 1)),
                preferences);
        // indexOf gives -1 for an id that never came, so these checks also fail when id 89 or the
        // time notification is missing, given that preference frames were seen.
        assertTrue(ids.indexOf(89) > ids.lastIndexOf(112));
        assertTrue(ids.indexOf(Command.COMMAND_TIME_NOTIFICATION) > ids.indexOf(89));

        // Only accessory_connected is projected, so index 0 reads it from the first device row.
        Cursor device = aha.getContentResolver().query(Registration.Device.URI,
                new String[] {"accessory_connected"}, null, null, null);
        device.moveToFirst();
        assertEquals(1, device.getInt(0));
        device.close();

        NotificationManager notifications = aha.getSystemService(NotificationManager.class);
        // get(0) takes the first notification the shadow manager recorded, which must carry the
        // connected text.
        android.app.Notification status = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(aha.getString(R.string.connected_notification_content),
                shadowOf(status).getContentText().toString());
    }
}
