package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaService;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.connection.PersistantAddressStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeping the link over time: time and language changes, a lost link and the reconnect, and the
 * three ways the service stops (thirty minutes disconnected, Bluetooth turned off, KillAha), each
 * from the broadcast or command that starts it. Prints the commands that cross the link, the
 * app's log and the status notification. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedLanceAha.class)
public class LinkRun {

    private Aha aha;
    private LinkTest.Link link;
    private int printedCommands;
    private int printedLog;

    private void step(String title) {
        System.out.println();
        System.out.println("== " + title);
    }

    /** Prints the app's log lines and the commands the app sent since the last call. */
    private void printNew() throws Exception {
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Aha");
        for (; printedLog < log.size(); printedLog++) {
            System.out.println("  app log: " + log.get(printedLog).msg);
        }
        List<Command> commands = link.headset.receive();
        for (; printedCommands < commands.size(); printedCommands++) {
            System.out.println("app -> headset: " + commands.get(printedCommands));
        }
    }

    private void headsetSends(int id, byte... data) throws Exception {
        System.out.println("headset -> app: " + link.headset.send(id, data));
    }

    private void broadcast(Intent intent) {
        System.out.println("broadcast: " + intent.getAction()
                + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        aha.sendBroadcast(intent);
    }

    private void printStatus() {
        List<android.app.Notification> all = shadowOf(
                aha.getSystemService(NotificationManager.class)).getAllNotifications();
        if (all.isEmpty()) {
            System.out.println("Status notification: none");
        }
        for (android.app.Notification n : all) {
            System.out.println("Status notification: \"" + shadowOf(n).getContentText()
                    + "\" (ticker \"" + n.tickerText + "\")");
        }
        System.out.println("Link connected: "
                + aha.getAhaEngine().getConnectionController().isConnected()
                + ", host app device row accessory_connected="
                + LinkTest.accessoryConnected(aha));
    }

    private void plug() throws Exception {
        link = LinkTest.Link.plug(aha);
        printedCommands = 0;
    }

    private ServiceController<AhaService> startAndHandshake() throws Exception {
        ServiceController<AhaService> service = Host.startService(aha);
        System.out.println("headset -> app: " + link.headset.sendProtocolVersion(3));
        link.headset.waitFor(Command.COMMAND_VERSION_REQUEST, Host.TIMEOUT_MS, Host.PUMP);
        System.out.println("headset -> app: " + link.headset.sendVersionResponse(
                aha.getString(R.string.bundled_firmware_app_version)));
        link.headset.waitFor(Command.COMMAND_TIME_NOTIFICATION, Host.TIMEOUT_MS, Host.PUMP);
        Host.PUMP.run();
        Thread.sleep(100);
        printNew();
        return service;
    }

    /** Does what the system does after stopService: destroys the service, if it was asked to. */
    private void systemStopsServiceIfAsked(ServiceController<AhaService> service,
            Intent stopped) throws Exception {
        printNew();
        System.out.println("stopService asked for: "
                + (stopped == null ? "nothing" : stopped.getComponent().getShortClassName()));
        if (stopped != null) {
            service.destroy();
            Host.PUMP.run();
            System.out.println("The system destroys AhaService:");
            printNew();
            System.out.println("Headset's socket connected: " + link.socket.isConnected());
            printStatus();
        }
    }

    @Test
    public void keepingTheLink() throws Exception {
        aha = (Aha) RuntimeEnvironment.getApplication();

        step("Start: the service connects to the paired headset, the headset shakes hands");
        plug();
        ServiceController<AhaService> service = startAndHandshake();
        link.headset.waitFor(Command.COMMAND_LEVEL_INVALIDATE, Host.TIMEOUT_MS, Host.PUMP);
        System.out.println("Stored address (PersistantAddressStorage): "
                + new PersistantAddressStorage(aha).getAddress());
        printStatus();

        step("The time zone changes");
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED)
                    .putExtra("time-zone", "Asia/Tokyo"));
            link.headset.waitFor(Command.COMMAND_TIME_NOTIFICATION, Host.TIMEOUT_MS, Host.PUMP);
            printNew();
            System.out.println("(payload: year hi/lo, day of month, month from 0, weekday"
                    + " Monday=1, 24-hour flag, hour, minute, second; local time now "
                    + String.format(Locale.ROOT, "%tF %<tT %<tZ", Calendar.getInstance())
                    + ")");
        } finally {
            TimeZone.setDefault(zone);
        }

        step("The time is set");
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        link.headset.waitFor(Command.COMMAND_TIME_NOTIFICATION, Host.TIMEOUT_MS, Host.PUMP);
        printNew();

        step("The language changes, at each base level");
        RuntimeEnvironment.setQualifiers("+fr-rFR");
        System.out.println("(the phone's locale is now "
                + aha.getResources().getConfiguration().getLocales().get(0) + ")");
        String[] names = {"app list level (0)", "event level (1)", "widget level (2)"};
        for (byte level = 0; level <= 2; level++) {
            System.out.println("-- headset on the " + names[level]);
            headsetSends(Command.COMMAND_LEVEL_NOTIFICATION, level);
            link.headset.waitFor(Command.COMMAND_ACK, Host.TIMEOUT_MS, Host.PUMP);
            Host.PUMP.run();
            printNew();
            broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            link.headset.waitFor(Command.COMMAND_LEVEL_INVALIDATE, 300, Host.PUMP);
            printNew();
        }

        step("The link is lost: the headset hangs up");
        System.out.println("Stored address (PersistantAddressStorage): "
                + new PersistantAddressStorage(aha).getAddress());
        LinkTest.Link first = link;
        plug();
        first.hangUp();
        LinkTest.waitUntilConnected(aha, false);
        printNew();
        printStatus();

        step("A new event reaches the host app while the link is down: the app reconnects");
        System.out.println("Host app event table: new unread event \"Lunch at one?\"");
        LinkTest.postEvent(aha, "Lunch at one?");
        LinkTest.advance(Duration.ofSeconds(1));
        LinkTest.waitUntilConnected(aha, true);
        printNew();
        System.out.println("-- the headset shakes hands on the new link");
        System.out.println("headset -> app: " + link.headset.sendProtocolVersion(3));
        link.headset.waitFor(Command.COMMAND_VERSION_REQUEST, Host.TIMEOUT_MS, Host.PUMP);
        System.out.println("headset -> app: " + link.headset.sendVersionResponse(
                aha.getString(R.string.bundled_firmware_app_version)));
        link.headset.waitFor(Command.COMMAND_NOTIFICATION, Host.TIMEOUT_MS, Host.PUMP);
        printNew();
        printStatus();

        step("The link is lost again and stays down: ServiceTerminator stops the service");
        first = link;
        plug();
        first.hangUp();
        LinkTest.waitUntilConnected(aha, false);
        printNew();
        printStatus();
        long down = SystemClock.uptimeMillis();
        LinkTest.advance(Duration.ofMinutes(30).minusSeconds(1));
        System.out.println("After " + (SystemClock.uptimeMillis() - down) / 1000
                + " s disconnected:");
        systemStopsServiceIfAsked(service, LinkTest.nextStoppedService(aha));
        LinkTest.advance(Duration.ofSeconds(1));
        System.out.println("After " + (SystemClock.uptimeMillis() - down) / 1000
                + " s disconnected:");
        systemStopsServiceIfAsked(service, LinkTest.nextStoppedService(aha));

        step("The host app starts the service again; then Bluetooth is turned off");
        service = startAndHandshake();
        printStatus();
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        Host.PUMP.run();
        systemStopsServiceIfAsked(service, LinkTest.nextStoppedService(aha));

        step("The host app starts the service again; then the headset sends KillAha");
        plug();
        service = startAndHandshake();
        printStatus();
        headsetSends(Command.COMMAND_KILL_AHA);
        long end = System.currentTimeMillis() + Host.TIMEOUT_MS;
        Intent stopped;
        while ((stopped = LinkTest.nextStoppedService(aha)) == null
                && System.currentTimeMillis() < end) {
            Host.PUMP.run();
            Thread.sleep(10);
        }
        printNew();
        systemStopsServiceIfAsked(service, stopped);
    }
}
