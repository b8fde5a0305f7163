package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaService;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.connection.ConnectionController;
import com.sonyericsson.j2.connection.Connector;
import com.sonyericsson.j2.connection.PersistantAddressStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import standin.headset.HeadsetStandin;

/**
 * Keeping the link: a lost link and the reconnect, the service stopped when the link stays down,
 * when Bluetooth is turned off or the headset asks, and the time and language changes passed on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedLanceAha.class)
public class LinkTest {

    /**
     * A stand-in headset on a fresh RFCOMM socket, which the app's next outgoing connect gets.
     */
    static final class Link {
        final HeadsetStandin headset;
        final BluetoothSocket socket;

        private Link(HeadsetStandin headset, BluetoothSocket socket) {
            this.headset = headset;
            this.socket = socket;
        }

        static Link plug(Aha aha) throws Exception {
            HeadsetStandin headset = Host.pairHeadset(aha);
            return new Link(headset, BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(Host.HEADSET_ADDRESS)
                    .createRfcommSocketToServiceRecord(UUID.randomUUID()));
        }

        /** Plugs the headset in, starts the service and runs the handshake. */
        static Link linked(Aha aha) throws Exception {
            Link link = plug(aha);
            Host.startService(aha);
            link.handshake(aha);
            return link;
        }

        /** Runs the handshake and waits for the app's TimeNotification that ends it. */
        Command handshake(Aha aha) throws Exception {
            // The handshake reports failure through its return value, which is ignored here; a
            // failed handshake shows up as a null from the waitFor on the next line.
            headset.handshake(3, aha.getString(R.string.bundled_firmware_app_version),
                    Host.TIMEOUT_MS, Host.PUMP);
            return headset.waitFor(Command.COMMAND_TIME_NOTIFICATION, Host.TIMEOUT_MS, Host.PUMP);
        }
    }

    /**
     * Returns the content text of the first posted notification, or null when no notification is
     * posted, for example after the service is gone.
     */
    static String statusText(Aha aha) {
        List<android.app.Notification> all = shadowOf(
                aha.getSystemService(NotificationManager.class)).getAllNotifications();
        return all.isEmpty() ? null : shadowOf(all.get(0)).getContentText().toString();
    }

    static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static Intent nextStoppedService(Aha aha) {
        return shadowOf(aha).getNextStoppedService();
    }

    /**
     * Reads the accessory_connected column of the first row in the host app's device table; the
     * cursor is closed in finally even when the read throws.
     */
    static int accessoryConnected(Aha aha) {
        Cursor device = aha.getContentResolver().query(Registration.Device.URI,
                new String[] {"accessory_connected"}, null, null, null);
        try {
            device.moveToFirst();
            return device.getInt(0);
        } finally {
            device.close();
        }
    }

    @Test
    public void lostLinkShowsDisconnectedAndANewEventReconnectsToTheStoredAddress()
            throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Link first = Link.plug(aha);
        Host.startService(aha);
        assertNotNull(first.handshake(aha));
        assertEquals(Host.HEADSET_ADDRESS, new PersistantAddressStorage(aha).getAddress());

        Link second = Link.plug(aha);
        Host.dropLink(aha, first.headset);
        assertEquals(aha.getString(R.string.disconnected_notification_content), statusText(aha));
        assertEquals(0, accessoryConnected(aha));

        // An extension's new unread event reaches the host app's event table.
        long source = EventRows.insertSource(aha, "com.example.messages", "Messages", null);
        EventRows.insertEvent(aha, source, "Anna", "Lunch at one?", null,
                System.currentTimeMillis());
        // The app reads the event table a moment after it changes, so the clock moves one second
        // before the test waits for the reconnect.
        advance(Duration.ofSeconds(1));
        Host.await(() -> aha.getAhaEngine().getConnectionController().isConnected());
        assertNotNull(second.handshake(aha));
        assertEquals(aha.getString(R.string.connected_notification_content), statusText(aha));
        assertEquals(1, accessoryConnected(aha));
        // The reconnect cancels the stop that the lost link had set up.
        advance(Duration.ofMinutes(31));
        assertNull(nextStoppedService(aha));
    }

    @Test
    public void theSameHeadsetConnectingInReplacesTheLinkAndTheOldLinksFailureLeavesTheNewOne()
            throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Link first = Link.linked(aha);
        ConnectionController link = aha.getAhaEngine().getConnectionController();
        // The old reader thread and write handler are kept so the test can tell when the
        // controller has switched to the new socket and can wait for the old reader to end.
        Thread oldReader = ReflectionHelpers.getField(link, "readThread");
        Object oldWriter = ReflectionHelpers.getField(link, "mWriteHandler");
        Object acceptor = ReflectionHelpers.getField(link, "acceptor");
        // The acceptor opens its server socket on its own thread, so the test polls for it before
        // it can fake an incoming connection.
        Host.await(() -> ReflectionHelpers.getField(acceptor, "serverSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(acceptor, "serverSocket");
        BluetoothSocket incoming = shadowOf(server).deviceConnected(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Host.HEADSET_ADDRESS));
        Link second = new Link(new HeadsetStandin(shadowOf(incoming).getInputStreamFeeder(),
                shadowOf(incoming).getOutputStreamSink()), incoming);
        // A new write handler means the controller has taken the incoming socket as its link.
        Host.await(() -> ReflectionHelpers.getField(link, "mWriteHandler") != oldWriter);

        // The replaced socket's read fails, as it does on a phone once the socket is closed.
        first.headset.hangUp();
        // Joining the old reader lets its read failure finish, and the pump runs whatever that
        // failure posted to the main thread; the new link must come through both still connected.
        oldReader.join(Host.TIMEOUT_MS);
        Host.PUMP.run();
        assertTrue(link.isConnected());
        assertNotNull(second.handshake(aha));
    }

    @Test
    public void aConnectBlockedOnTheSocketIsStoppedAtOnce() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Link link = Link.plug(aha);
        // The socket's connect now hangs until unblockConnect, which keeps the connector stuck
        // inside connect.
        shadowOf(link.socket).blockConnect();
        Robolectric.buildService(AhaService.class).create().startCommand(0, 1);
        ConnectionController controller = aha.getAhaEngine().getConnectionController();
        Host.await(() -> ReflectionHelpers.getField(controller, "connector") != null);
        Connector connector = ReflectionHelpers.getField(controller, "connector");
        // Waiting for the connector's socket makes sure the connect is under way before the test
        // tries to stop it.
        Host.await(() -> ReflectionHelpers.getField(connector, "socket") != null);

        // stopConnecting runs on its own thread, so a call that hangs cannot hang the test; after
        // 5 seconds the test only checks whether that thread is still alive.
        Thread stop = new Thread(connector::stopConnecting);
        stop.start();
        stop.join(5000);
        boolean stopped = !stop.isAlive();
        // The connect is unblocked before the assert, so the stuck thread can end even when the
        // test fails.
        shadowOf(link.socket).unblockConnect();
        assertTrue(stopped);
        Host.await(() -> !controller.isConnecting());
        assertFalse(controller.isConnected());
    }

    @Test
    public void serviceStopsAfterThirtyMinutesDisconnectedOnly() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Link link = Link.linked(aha);
        // While linked, 31 minutes pass with no stop, so the 30-minute stop applies only when
        // disconnected.
        advance(Duration.ofMinutes(31));
        assertNull(nextStoppedService(aha));

        Host.dropLink(aha, link.headset);
        // 29 minutes 59 seconds after the drop there is still no stop, and one more second brings
        // it, which puts the limit at exactly 30 minutes.
        advance(Duration.ofMinutes(30).minusSeconds(1));
        assertNull(nextStoppedService(aha));
        advance(Duration.ofSeconds(1));
        assertEquals(AhaService.class.getName(),
                nextStoppedService(aha).getComponent().getClassName());
    }

    @Test
    public void bluetoothTurningOffStopsTheServiceOtherStatesDoNot() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Link link = Link.linked(aha);
        // STATE_OFF is sent first and must not stop the service; STATE_TURNING_OFF must. Each pass
        // takes the next recorded stop, so a stop left over from the first pass would fail the
        // second.
        for (int state : new int[] {BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF}) {
            aha.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
            Host.PUMP.run();
            Intent stopped = nextStoppedService(aha);
            assertEquals(state == BluetoothAdapter.STATE_TURNING_OFF, stopped != null);
        }
    }

    @Test
    public void killAhaStopsTheServiceWhichClosesTheLinkAndTellsTheHostApp() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Link link = Link.plug(aha);
        ServiceController<AhaService> service = Host.startService(aha);
        link.handshake(aha);
        assertEquals(1, accessoryConnected(aha));

        link.headset.send(Command.COMMAND_KILL_AHA);
        Host.PUMP.run();
        long end = System.currentTimeMillis() + Host.TIMEOUT_MS;
        Intent stopped;
        // The stop comes from the app's threads after the command is read, so the test polls until
        // it is recorded or Host.TIMEOUT_MS passes.
        while ((stopped = nextStoppedService(aha)) == null && System.currentTimeMillis() < end) {
            Host.PUMP.run();
            Thread.sleep(10);
        }
        assertEquals(AhaService.class.getName(), stopped.getComponent().getClassName());

        // Robolectric only records a stopService; destroying the service controller runs the
        // teardown, which closes the link, clears the host app's flag and removes the
        // notification.
        service.destroy();
        assertFalse(aha.getAhaEngine().getConnectionController().isConnected());
        assertFalse(link.socket.isConnected());
        assertEquals(0, accessoryConnected(aha));
        assertNull(statusText(aha));
    }

    @Test
    public void aTimeZoneChangeSendsTheLocalTime() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Link link = Link.linked(aha);
        // The default zone is saved and restored in finally, so later tests in the same JVM keep
        // their zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            int before = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            aha.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED)
                    .putExtra("time-zone", "Pacific/Kiritimati"));
            byte[] time = ((HeadsetStandin.AppCommand) link.headset.waitFor(
                    Command.COMMAND_TIME_NOTIFICATION, Host.TIMEOUT_MS, Host.PUMP)).getData();
            int after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Byte 6 of the time data is compared with the local hour, and both the hour before
            // and the hour after the send are accepted in case the hour turns over between them.
            assertTrue(time[6] == before || time[6] == after);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void languageChangeInvalidatesTheEventOrAppListLevelButNotTheWidgetLevel()
            throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        Link link = Link.linked(aha);
        // The handshake's own level invalidation is consumed here, so the waits in the loop see
        // only invalidations caused by the locale change.
        link.headset.waitFor(Command.COMMAND_LEVEL_INVALIDATE, Host.TIMEOUT_MS, Host.PUMP);
        // Level ids in the wire order: 1 event level, 0 app list level, 2 widget level.
        byte[][] expected = {{1}, {0}, null};
        // Each level is reported to the app and acked before the locale broadcast, so the app
        // already knows the current level when the locale changes.
        byte[] levels = {1, 0, 2};
        for (int i = 0; i < levels.length; i++) {
            link.headset.send(Command.COMMAND_LEVEL_NOTIFICATION, levels[i]);
            assertNotNull(link.headset.waitFor(Command.COMMAND_ACK, Host.TIMEOUT_MS, Host.PUMP));
            aha.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            Command invalidate = link.headset.waitFor(Command.COMMAND_LEVEL_INVALIDATE,
                    expected[i] == null ? 200 : Host.TIMEOUT_MS, Host.PUMP);
            if (expected[i] == null) {
                assertNull(invalidate);
            } else {
                assertArrayEquals(expected[i], ((HeadsetStandin.AppCommand) invalidate).getData());
            }
        }
    }
}
