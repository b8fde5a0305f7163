package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.j2.commands.Command;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * For the tests: what an extension does in the host app (registers itself for this
 * host app, adds its sources, puts events in the notification tables), what the user sets in an
 * extension's settings, and the waits for the app.
 */
final class EventRows {

    /**
     * Holds only static helpers and is not to be instantiated.
     */
    private EventRows() {
    }

    /**
     * Registers an extension using the notification API for this app as host app.
     */
    static void registerExtension(Context context, String packageName, String name) {
        Host.addExtension(context, packageName, name, null, null, 1, context.getPackageName(), 0);
    }

    /**
     * Inserts the extension's source, with the package name as user id and a black and white
     * icon.
     *
     * @return the source's row id
     */
    static long insertSource(Context context, String packageName, String name, String iconBwUri) {
        ContentValues source = new ContentValues();
        source.put("packageName", packageName);
        source.put("userId", packageName);
        source.put("name", name);
        source.put("iconUriBlackWhite", iconBwUri);
        return ContentUris.parseId(context.getContentResolver().insert(Notification.Source.URI,
                source));
    }

    /**
     * Inserts an unread event of a source.
     *
     * @return the event's row id
     */
    static long insertEvent(Context context, long sourceId, String title, String message,
            String displayName, long publishedTime) {
        ContentValues event = new ContentValues();
        event.put("sourceId", sourceId);
        event.put("title", title);
        event.put("message", message);
        event.put("displayName", displayName);
        event.put("publishedTime", publishedTime);
        // 0 means unread. The app sets 1 when the headset reads the event.
        event.put("readStatus", 0);
        return ContentUris.parseId(context.getContentResolver().insert(Notification.Event.URI,
                event));
    }

    /**
     * @return the event row's readStatus
     */
    static int readStatus(Context context, long eventId) {
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(Notification.Event.URI, eventId),
                new String[] {"readStatus"}, null, null, null);
        try {
            // A missing row leaves the cursor before the first row, and getInt then fails.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            // Closed even when the read fails.
            cursor.close();
        }
    }

    /**
     * Writes an 18x18 icon (the size the headset shows) whose first columns are black and the
     * rest white, as an extension ships it.
     *
     * @return the icon's file URI
     */
    static String writeIcon(Context context, String name, int blackColumns) throws Exception {
        Bitmap icon = Bitmap.createBitmap(18, 18, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 18; y++) {
            for (int x = 0; x < 18; x++) {
                // With blackColumns 4, columns 0 to 3 are black.
                icon.setPixel(x, y, x < blackColumns ? Color.BLACK : Color.WHITE);
            }
        }
        return Host.writePng(context, name, icon);
    }

    /**
     * The headset's form of such an icon: one bit per pixel, set for black, the first column in
     * the lowest bit, each row starting a new byte.
     */
    static byte[] iconBits(int blackColumns) {
        // (18 + 7) / 8 = 3 bytes a row, 54 in all.
        byte[] bits = new byte[18 * 3];
        for (int y = 0; y < 18; y++) {
            for (int x = 0; x < blackColumns; x++) {
                // Column 9 is bit 1 of the row's second byte. Twelve black columns give 0xFF,
                // 0x0F, 0x00 on each row.
                bits[y * 3 + x / 8] |= 1 << (x % 8);
            }
        }
        return bits;
    }

    /**
     * Sets a boolean in an extension's settings, in the preferences file named after its package
     * where the extension settings screen keeps them.
     */
    static void setExtensionSetting(Context context, String packageName, int keyResId,
            boolean value) {
        // commit writes before it returns, so the next settle sees the value.
        context.getSharedPreferences(packageName, Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(keyResId), value).commit();
    }

    /**
     * Sends an EventCountRequest, which the app always answers, and waits for the answer:
     * whatever the app sent before is in by then.
     *
     * @return the ids of all commands the app has sent
     */
    static List<Integer> sync(HeadsetStandin headset) throws Exception {
        headset.send(Command.COMMAND_EVENT_COUNT_REQ);
        headset.waitFor(Command.COMMAND_EVENT_COUNT_RSP, Host.TIMEOUT_MS, Host.PUMP);
        List<Integer> ids = new ArrayList<Integer>();
        // receive returns every command since the connection, not only new ones, so a contains
        // check covers the whole session.
        for (Command command : headset.receive()) {
            ids.add(command.getId());
        }
        return ids;
    }

    /**
     * Lets the app's content observers see the host app's changes: they wait a second before
     * reading.
     */
    static void settle() {
        // Runs the observers' callbacks first, so their one-second wait gets scheduled.
        shadowOf(Looper.getMainLooper()).idle();
        // Fires the delayed reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Runs whatever those reads posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
