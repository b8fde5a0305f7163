package com.sonyericsson.extras.smartwirelessheadsetpro;

import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * Events: an extension puts two events into the host app while the headset is connected; the app
 * announces them, the headset browses them on its notification level and reads one. Then the
 * user turns another extension off and its event stays off the headset. Not part of the plain
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class EventsRun {

    private HeadsetStandin headset;
    private int printed;

    /** The ids of the app's text answers: event time and name, latest event text, name, time. */
    private static final List<Integer> TEXT_IDS = List.of(80, 82, 102, 104, 106);

    private void printNew() throws Exception {
        List<Command> all = headset.receive();
        for (; printed < all.size(); printed++) {
            Command command = all.get(printed);
            System.out.println("  app -> headset: " + command
                    + (TEXT_IDS.contains(command.getId())
                            ? " \"" + ((HeadsetStandin.AppCommand) command).getText() + "\""
                            : ""));
        }
    }

    /**
     * Sends a frame, waits for the answer with the given id (none if 0: then it polls half a
     * second) and prints what the app sent since the last print.
     *
     * @return the answer
     */
    private Command exchange(String what, int answerId, int id, byte... data) throws Exception {
        System.out.println("headset -> app: " + headset.send(id, data) + "   (" + what + ")");
        Command answer = null;
        if (answerId != 0) {
            answer = headset.waitFor(answerId, Host.TIMEOUT_MS, Host.PUMP);
        } else if (headset.waitFor(-1, 500, Host.PUMP) == null) {
            System.out.println("  (no answer)");
        }
        printNew();
        return answer;
    }

    private static void printTable(Aha aha, String name, Uri uri, String... columns) {
        Cursor cursor = aha.getContentResolver().query(uri, columns, null, null, null);
        System.out.println("Host app table " + name + ":");
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder("  ");
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i > 0 ? ", " : "").append(cursor.getColumnName(i)).append('=')
                        .append(cursor.getString(i));
            }
            System.out.println(row);
        }
        cursor.close();
    }

    @Test
    public void events() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        System.out.println("== Two extensions register for this host app and add their sources");
        EventRows.registerExtension(aha, "com.example.chat", "Chat");
        EventRows.registerExtension(aha, "com.example.news", "News");
        long work = EventRows.insertSource(aha, "com.example.chat", "Work chat",
                EventRows.writeIcon(aha, "work", 4));
        long home = EventRows.insertSource(aha, "com.example.chat", "Home chat",
                EventRows.writeIcon(aha, "home", 12));
        long news = EventRows.insertSource(aha, "com.example.news", "News", null);
        printTable(aha, "extensions", Registration.Extension.URI, "_id", "packageName", "name",
                "notificationApiVersion");
        printTable(aha, "registration", Registration.ApiRegistration.URI, "extensionId",
                "hostAppPackageName");
        printTable(aha, "source", Notification.Source.URI, "_id", "packageName", "userId", "name",
                "iconUriBlackWhite");

        System.out.println("== The headset connects");
        headset = Host.connect(aha, aha.getString(R.string.bundled_firmware_app_version));
        EventRows.settle();
        printNew();

        System.out.println("== Chat puts two events into the host app");
        long now = System.currentTimeMillis();
        EventRows.insertEvent(aha, work, "Lunch", "At noon?", "Ann",
                now - DateUtils.DAY_IN_MILLIS);
        EventRows.insertEvent(aha, home, "Train", "Running late", "Bob",
                now - 3 * DateUtils.DAY_IN_MILLIS);
        printTable(aha, "event", Notification.Event.URI, "_id", "sourceId", "title", "message",
                "displayName", "publishedTime", "readStatus");
        EventRows.settle();
        headset.waitFor(Command.COMMAND_EVENT_LEVEL_UPDATE, Host.TIMEOUT_MS, Host.PUMP);
        headset.waitFor(Command.COMMAND_NOTIFICATION, Host.TIMEOUT_MS, Host.PUMP);
        printNew();

        System.out.println("== The headset shows the new events on its notification level");
        exchange("LevelNotification", Command.COMMAND_EVENT_LEVEL_UPDATE,
                Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.LanceNotificationLevel.ordinal());
        for (int index = 0; index < 2; index++) {
            exchange("NotificationCurrentEventIndex " + index, 0,
                    Command.COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX, (byte) index);
            exchange("latest event text", 102, 101);
            exchange("display name", 104, 103);
            exchange("time", 106, 105);
            Command icon = exchange("icon", 98, 97);
            System.out.println("  the icon's first rows as sent (# black):");
            printIcon(icon.getData());
            exchange("is unread", 91, 90, (byte) index);
            exchange("event icon", 70, 69, (byte) index);
        }

        System.out.println("== The event-level requests (no extension is in focus on this headset)");
        exchange("EventCountRequest", 66, 65);
        exchange("EventBackgroundRequest", 0, 67, (byte) 0);
        exchange("EventImageRequest", 0, 71, (byte) 0);
        exchange("EventTextBlockCountRequest", 0, 75, (byte) 0);
        exchange("EventTextBlockRequest", 0, 77, (byte) 0, (byte) 0);
        exchange("EventTimeRequest", 80, 79, (byte) 0);
        exchange("EventDisplayNameRequest", 82, 81, (byte) 0);
        exchange("EventActionButtonsCountRequest", 0, 84, (byte) 0);
        exchange("EventActionButtonTextRequest", 0, 86, (byte) 0, (byte) 0);
        exchange("EventActionButtonSelect", 0, 88, (byte) 0, (byte) 0);

        System.out.println("== The headset reads the current event (index 1) and clears, touches");
        exchange("EventRead", Command.COMMAND_EVENT_LEVEL_UPDATE, Command.COMMAND_EVENT_READ,
                (byte) 1);
        exchange("is unread", 91, 90, (byte) 1);
        exchange("NotificationClearEvents", 0, 109);
        exchange("NotificationTouchEvent", 0, 111);
        EventRows.settle();
        printTable(aha, "event", Notification.Event.URI, "_id", "title", "readStatus");

        System.out.println("== The user turns News off in its settings");
        EventRows.setExtensionSetting(aha, "com.example.news", R.string.enable_aea_pref_key,
                false);
        EventRows.settle();
        exchange("EventCountRequest: its answer comes after all the app sent before", 66, 65);

        System.out.println("== News puts an event into the host app");
        EventRows.insertEvent(aha, news, "Storm", "Tonight", null, System.currentTimeMillis());
        printTable(aha, "event", Notification.Event.URI, "_id", "sourceId", "title",
                "readStatus");
        EventRows.settle();
        exchange("EventCountRequest: its answer comes after all the app sent before", 66, 65);
        System.out.println("== The headset shows its notification level again");
        exchange("LevelNotification", Command.COMMAND_EVENT_LEVEL_UPDATE,
                Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.LanceNotificationLevel.ordinal());
        exchange("NotificationCurrentEventIndex 0", 0,
                Command.COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX, (byte) 0);
        exchange("latest event text", 102, 101);
    }

    /** Prints the first two of the icon's 18 rows of 18 pixels, 3 bytes a row. */
    private static void printIcon(byte[] bits) {
        for (int y = 0; y < 2; y++) {
            StringBuilder row = new StringBuilder("    ");
            for (int x = 0; x < 18; x++) {
                row.append((bits[y * 3 + x / 8] >> (x % 8) & 1) == 1 ? '#' : '.');
            }
            System.out.println(row);
        }
    }
}
