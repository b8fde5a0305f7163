package com.sonyericsson.extras.smartwirelessheadsetpro;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import standin.headset.HeadsetStandin;

/**
 * The start: does the host's part, then lets the app start from its manifest and prints what it
 * does. Not part of the plain test run; README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class StartRun {

    static {
        // Sends Robolectric's captured android.util.Log output to standard output, so the app's
        // own log lines appear among the printed tables and commands.
        ShadowLog.stream = System.out;
    }

    static void printTable(Aha aha, String name, Uri uri) {
        // Null projection, selection and sort order ask for every column of every row, which
        // dumpCursorToString then writes out row by row.
        Cursor cursor = aha.getContentResolver().query(uri, null, null, null, null);
        System.out.println("Host app table " + name + ":");
        System.out.println(DatabaseUtils.dumpCursorToString(cursor));
        cursor.close();
    }

    static void printCommands(HeadsetStandin headset) throws Exception {
        for (Command command : headset.receive()) {
            System.out.println("app -> headset: " + command);
        }
    }

    /**
     * Saves what an activity draws as target/NAME.png.
     */
    static void save(Activity activity, String name) throws Exception {
        // The decor view's size after setup() sets the bitmap's size; Bitmap.createBitmap throws
        // if either is zero, so the activity must have been laid out first, and drawing gives real
        // pixels because the class runs in native graphics mode.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream cannot open it
        // unless the target folder already exists there.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        printTable(aha, "host_application", Registration.HostApp.URI);
        printTable(aha, "device", Registration.Device.URI);
        printTable(aha, "display", Registration.Display.URI);
        printTable(aha, "input", Registration.Input.URI);
        printTable(aha, "led", Registration.Led.URI);

        // setup() takes the activity through create, start and resume and makes it visible, which
        // gives the decor view the size save() needs.
        HeadsetHomeActivity home = Robolectric.buildActivity(HeadsetHomeActivity.class)
                .setup().get();
        save(home, "start-home");

        HeadsetStandin headset = Host.pairHeadset(aha);
        Host.startService(aha);
        System.out.println("Service connected: "
                + aha.getAhaEngine().getConnectionController().isConnected());
        // Version 3 takes the full handshake path; StartTest shows that a version below 2 gets a
        // firmware upgrade notice instead.
        System.out.println("headset -> app: " + headset.sendProtocolVersion(3));
        headset.waitFor(Command.COMMAND_VERSION_REQUEST, Host.TIMEOUT_MS, Host.PUMP);
        System.out.println("headset -> app: "
                + headset.sendVersionResponse(aha.getString(R.string.bundled_firmware_app_version)));
        // Printing only after the level invalidate has arrived lets the listing show what the app
        // sent up to that point.
        headset.waitFor(Command.COMMAND_LEVEL_INVALIDATE, Host.TIMEOUT_MS, Host.PUMP);
        printCommands(headset);
        printTable(aha, "device after the handshake", Registration.Device.URI);
        // StartTest expects the first of these to carry the connected text once the handshake is
        // done.
        for (android.app.Notification n : org.robolectric.Shadows.shadowOf(
                aha.getSystemService(android.app.NotificationManager.class)).getAllNotifications()) {
            System.out.println("Status notification: "
                    + org.robolectric.Shadows.shadowOf(n).getContentText());
        }
    }
}
