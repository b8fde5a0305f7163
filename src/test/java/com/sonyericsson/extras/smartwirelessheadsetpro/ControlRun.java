package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;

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
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * Extension control: two extensions registered with the host app, the second started from the
 * headset's app list. The run plays the extension's part with the intents the app's receivers
 * take, and prints what crosses the link and which intents the extensions get. Saves the PNG it
 * made and the picture the headset got under target/. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class ControlRun {

    private static final String CONTROL = "com.sonyericsson.extras.aef.control.";

    private Aha aha;
    private HeadsetStandin headset;
    /** Commands and intents already printed. */
    private int commandsShown;
    private int intentsShown;
    /** The answers to the settling requests, left out of the story. */
    private final List<Command> settling = new ArrayList<Command>();

    private void settle() throws Exception {
        settling.add(ControlTest.settle(headset));
    }

    /**
     * The headset sends a command; then prints what the app sent back to it and to extensions.
     */
    private List<Command> headsetSends(int id, byte... data) throws Exception {
        System.out.println("headset -> app: " + headset.send(id, data));
        settle();
        return show();
    }

    /**
     * The extension sends an intent; then prints what the app sent to the headset and to
     * extensions.
     */
    private List<Command> extensionSends(Intent intent) throws Exception {
        System.out.println("extension " + intent.getStringExtra("aea_package_name") + " -> app: "
                + intent.getAction() + " " + ControlTest.extras(intent));
        int logged = ShadowLog.getLogsForTag("Aha").size();
        aha.sendBroadcast(intent, Manifest.permission.HOSTAPP_PERMISSION);
        intentsShown++;
        settle();
        // How the app's receivers took it.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Aha");
        for (ShadowLog.LogItem item : log.subList(logged, log.size())) {
            if (!item.msg.startsWith("Sent: ") && !item.msg.startsWith("Received: ")) {
                System.out.println("   app log: " + item.msg);
            }
        }
        return show();
    }

    /**
     * @return the name of a command id as Command's constants give it
     */
    private static String name(int id) throws Exception {
        for (Field field : Command.class.getFields()) {
            if (field.getName().startsWith("COMMAND_") && field.getInt(null) == id) {
                return field.getName().substring("COMMAND_".length());
            }
        }
        return "?";
    }

    private List<Command> show() throws Exception {
        List<Command> commands = headset.receive();
        List<Command> fresh = new ArrayList<Command>();
        for (Command command : commands.subList(commandsShown, commands.size())) {
            if (!settling.contains(command)) {
                System.out.println("app -> headset: " + name(command.getId()) + " " + command);
                fresh.add(command);
            }
        }
        commandsShown = commands.size();
        List<Intent> intents = shadowOf(aha).getBroadcastIntents();
        List<Intent> sent = intents.subList(intentsShown, intents.size());
        for (Intent intent : sent) {
            System.out.println("app -> extension " + intent.getPackage() + ": "
                    + intent.getAction() + " " + ControlTest.extras(intent));
        }
        if (fresh.isEmpty() && sent.isEmpty()) {
            System.out.println("(the app sends nothing)");
        }
        intentsShown = intents.size();
        return fresh;
    }

    private void printTable(String name, Uri uri) {
        Cursor cursor = aha.getContentResolver().query(uri, null, null, null, null);
        System.out.println("Host app table " + name + ":");
        System.out.println(DatabaseUtils.dumpCursorToString(cursor));
        cursor.close();
    }

    @Test
    public void control() throws Exception {
        aha = (Aha) RuntimeEnvironment.getApplication();
        ControlTest.registerExtension(aha, ControlTest.FIRST, "First extension");
        ControlTest.registerExtension(aha, ControlTest.SECOND, "Second extension");
        printTable("extensions", Registration.Extension.URI);
        printTable("registration", Registration.ApiRegistration.URI);

        headset = Host.connect(aha, aha.getString(R.string.bundled_firmware_app_version));
        settle();
        commandsShown = headset.receive().size();
        intentsShown = shadowOf(aha).getBroadcastIntents().size();

        System.out.println("\n-- The headset reads its app list");
        // Answered like the settling requests, so waited for here.
        System.out.println("headset -> app: " + headset.send(Command.COMMAND_APP_COUNT_REQ));
        headset.waitFor(Command.COMMAND_APP_COUNT_RSP, Host.TIMEOUT_MS, Host.PUMP);
        show();
        for (int i = 0; i < 2; i++) {
            for (Command name : headsetSends(Command.COMMAND_APP_NAME_REQ, (byte) i, (byte) 0)) {
                System.out.println("   name: " + ((HeadsetStandin.AppCommand) name).getText());
            }
        }

        System.out.println("\n-- The user starts the second app; the headset enters its control"
                + " level");
        headsetSends(Command.COMMAND_APP_SELECT, (byte) 1);
        headsetSends(Command.COMMAND_OPEN_APP_START_RSP);
        headsetSends(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.ControlLevel.ordinal());

        System.out.println("\n-- The extension draws; the next image waits for the headset's ack");
        Bitmap drawn = ControlTest.drawScreen("Hello");
        Screenshots.saveEnlarged(drawn, "control-extension-image");
        byte[] png = ControlTest.png(drawn);
        List<Command> images = extensionSends(ControlTest.displayData(ControlTest.SECOND, png));
        Bitmap shown = ControlTest.headsetPixels(images.get(0));
        Screenshots.saveEnlarged(shown, "control-headset-display");
        System.out.println("Headset image " + shown.getWidth() + "x" + shown.getHeight()
                + ", its pixels are the PNG's: "
                + ControlTest.samePixels(ControlTest.decode(png), shown));
        extensionSends(ControlTest.displayData(ControlTest.SECOND,
                ControlTest.png(ControlTest.drawScreen("World"))));
        headsetSends(Command.COMMAND_OPEN_APP_IMAGE_ACK);
        headsetSends(Command.COMMAND_OPEN_APP_IMAGE_ACK);

        System.out.println("\n-- A key press on the headset");
        headsetSends(Command.COMMAND_OPEN_APP_KEYEVENT, (byte) 2, (byte) 1);

        System.out.println("\n-- The extension's other requests");
        Intent screen = ControlTest.toApp(ControlTest.SECOND, CONTROL + "SET_SCREEN_STATE");
        screen.putExtra("screen_state", 2);
        extensionSends(screen);
        Intent vibrate = ControlTest.toApp(ControlTest.SECOND, CONTROL + "VIBRATE");
        vibrate.putExtra("on_duration", 500);
        vibrate.putExtra("off_duration", 250);
        vibrate.putExtra("repeats", 3);
        extensionSends(vibrate);
        extensionSends(ControlTest.toApp(ControlTest.SECOND, CONTROL + "STOP_VIBRATE"));
        extensionSends(ControlTest.toApp(ControlTest.SECOND, CONTROL + "LED"));
        extensionSends(ControlTest.toApp(ControlTest.SECOND, CONTROL + "CLEAR_DISPLAY"));
        headsetSends(Command.COMMAND_OPEN_APP_IMAGE_ACK);
        Intent register = ControlTest.toApp(ControlTest.SECOND,
                "com.sonyericsson.extras.aef.sensor.REGISTER_LISTENER");
        register.putExtra("sensor_id", 1);
        register.putExtra("local_server_socket_name", "second.sensor");
        extensionSends(register);
        Intent unregister = ControlTest.toApp(ControlTest.SECOND,
                "com.sonyericsson.extras.aef.sensor.UNREGISTER_LISTENER");
        unregister.putExtra("sensor_id", 1);
        extensionSends(unregister);
        Intent widget = ControlTest.toApp(ControlTest.SECOND,
                "com.sonyericsson.extras.aef.widget.IMAGE_UPDATE");
        widget.putExtra("widget_image_uri", "content://com.example.second/widget.png");
        extensionSends(widget);

        System.out.println("\n-- The first extension asks for the display: refused while the"
                + " second runs, given once the headset paused it; when it stops, the second"
                + " comes back");
        extensionSends(ControlTest.toApp(ControlTest.FIRST, CONTROL + "START_REQUEST"));
        headsetSends(Command.COMMAND_PAUSE_EXTENSION);
        extensionSends(ControlTest.toApp(ControlTest.FIRST, CONTROL + "START_REQUEST"));
        extensionSends(ControlTest.toApp(ControlTest.FIRST, CONTROL + "STOP_REQUEST"));

        System.out.println("\n-- The headset pauses and resumes the second extension");
        headsetSends(Command.COMMAND_PAUSE_EXTENSION);
        headsetSends(Command.COMMAND_RESUME_EXTENSION);

        System.out.println("\n-- An app that is not a known extension sends an image");
        extensionSends(ControlTest.displayData("com.example.unknown", png));

        System.out.println("\n-- The headset asks to stop and goes back to its app list");
        headsetSends(Command.COMMAND_OPEN_APP_STOP_REQ);
        headsetSends(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.ControlAppListLevel.ordinal());
        System.out.println("On the control level: "
                + aha.getAhaEngine().getAccessoryState().isOnControlLevel());

        System.out.println("\n-- A widget image sent as PNG bytes (the headset's image factory"
                + " makes no widget images)");
        Intent widgetData = ControlTest.toApp(ControlTest.SECOND,
                "com.sonyericsson.extras.aef.widget.IMAGE_UPDATE");
        widgetData.putExtra("widget_image_data", png);
        try {
            extensionSends(widgetData);
        } catch (RuntimeException e) {
            // Thrown out of the receiver, which on a phone ends the app's process.
            System.out.println("The app's receiver throws: " + e + " at "
                    + e.getStackTrace()[0]);
        }
    }
}
