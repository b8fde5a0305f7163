package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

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

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.headset.HeadsetStandin;

/**
 * Extension control: the relay between the headset and an extension started from its app list,
 * and the rules of the stack of control-level extensions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class ControlTest {

    static final String FIRST = "com.example.first";
    static final String SECOND = "com.example.second";

    /** How long the app waits after a change of the extension tables before it reads them. */
    private static final Duration EXTENSIONS_SETTLE = Duration.ofMillis(500);

    private Aha aha;
    private HeadsetStandin headset;
    /**
     * The number of commands toHeadset has already returned. Only later ones count as new.
     */
    private int commandsTaken;
    /**
     * The number of broadcasts toExtensions has already returned.
     */
    private int intentsTaken;
    /** The answers to the settling requests, which belong to no test. */
    private final List<Command> settling = new ArrayList<Command>();

    /**
     * Registers two extensions and connects the headset.
     */
    private void connectWithTwoExtensions() throws Exception {
        aha = (Aha) RuntimeEnvironment.getApplication();
        registerExtension(aha, FIRST, "First extension");
        registerExtension(aha, SECOND, "Second extension");
        headset = Host.connect(aha, aha.getString(R.string.bundled_firmware_app_version));
        // Kept so that toHeadset can drop the settling answer.
        settling.add(settle(headset));
        // Drains what the connect produced, so each test starts with nothing pending on either
        // side.
        toHeadset();
        toExtensions();
    }

    /**
     * Starts the second extension from the headset's app list; the headset enters the control
     * level.
     */
    private void startSecondOnControlLevel() throws Exception {
        connectWithTwoExtensions();
        // Index 1 picks the second extension registered. The START assert in the first test shows
        // it is SECOND.
        fromHeadset(Command.COMMAND_APP_SELECT, (byte) 1);
        fromHeadset(Command.COMMAND_OPEN_APP_START_RSP);
        fromHeadset(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.ControlLevel.ordinal());
    }

    /**
     * Every message is followed by a settle, so its effects are in before the test looks.
     */
    private void fromHeadset(int id, byte... data) throws Exception {
        headset.send(id, data);
        settling.add(settle(headset));
    }

    private void fromExtension(Intent intent) throws Exception {
        // Sent with the host-app permission, so only receivers that hold it get the intent.
        aha.sendBroadcast(intent, Manifest.permission.HOSTAPP_PERMISSION);
        settling.add(settle(headset));
    }

    /**
     * @return the commands the app sent to the headset since the last call
     */
    private List<Command> toHeadset() throws Exception {
        List<Command> all = headset.receive();
        List<Command> fresh = new ArrayList<Command>();
        for (Command command : all.subList(commandsTaken, all.size())) {
            // Matched by equals, so a command equal to a settling answer is dropped as well.
            if (!settling.contains(command)) {
                fresh.add(command);
            }
        }
        // Moves past the skipped settling answers too, so they are never looked at again.
        commandsTaken = all.size();
        return fresh;
    }

    private List<Integer> idsToHeadset() throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        for (Command command : toHeadset()) {
            ids.add(command.getId());
        }
        return ids;
    }

    /**
     * @return the intents the app sent to extensions since the last call, as "package ACTION"
     */
    private List<String> toExtensions() {
        List<Intent> all = shadowOf(aha).getBroadcastIntents();
        List<String> sent = new ArrayList<String>();
        for (Intent intent : all.subList(intentsTaken, all.size())) {
            // Intents to the app's own package are not for an extension, so they are left out.
            if (!aha.getPackageName().equals(intent.getPackage())) {
                // Only the last part of the action is kept: "a.b.START" gives "START".
                sent.add(intent.getPackage() + " " + intent.getAction().substring(
                        intent.getAction().lastIndexOf('.') + 1));
            }
        }
        intentsTaken = all.size();
        return sent;
    }

    /**
     * This is the newest broadcast of all, the app's own included. Use it only right after the
     * wanted intent went out.
     */
    private Intent lastToExtensions() {
        List<Intent> all = shadowOf(aha).getBroadcastIntents();
        return all.get(all.size() - 1);
    }

    @Test
    public void theExtensionStartedFromTheHeadsetDrawsOnItAndGetsItsKeysUntilTheHeadsetStops()
            throws Exception {
        connectWithTwoExtensions();

        fromHeadset(Command.COMMAND_APP_SELECT, (byte) 1);
        assertEquals(List.of(SECOND + " START"), toExtensions());
        fromHeadset(Command.COMMAND_OPEN_APP_START_RSP);
        fromHeadset(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.ControlLevel.ordinal());
        // Drops what the level change sent, so only the image is counted.
        toHeadset();

        byte[] png = png(drawScreen("Hello"));
        fromExtension(displayData(SECOND, png));
        List<Command> images = toHeadset();
        assertEquals(1, images.size());
        assertEquals(Command.COMMAND_OPEN_APP_IMAGE, images.get(0).getId());
        // Compared pixel by pixel, because the headset gets one bit a pixel and not the PNG.
        assertTrue(samePixels(decode(png), headsetPixels(images.get(0))));

        // Drops intents sent while the image went out, so only the key event is left.
        toExtensions();
        // These two bytes reach the extension as key_code 2 and event_type 1.
        fromHeadset(Command.COMMAND_OPEN_APP_KEYEVENT, (byte) 2, (byte) 1);
        assertEquals(List.of(SECOND + " KEY_EVENT"), toExtensions());
        assertEquals(2, lastToExtensions().getIntExtra("key_code", -1));
        assertEquals(1, lastToExtensions().getIntExtra("event_type", -1));

        toHeadset();
        // Display data from a package that is not running on the control level sends nothing.
        fromExtension(displayData("com.example.unknown", png));
        assertEquals(List.of(), toHeadset());

        fromHeadset(Command.COMMAND_OPEN_APP_STOP_REQ);
        // A stop pauses first, then stops, in that order.
        assertEquals(List.of(SECOND + " PAUSE", SECOND + " STOP"), toExtensions());
        assertTrue(idsToHeadset().contains(Command.COMMAND_OPEN_APP_STOP));
        assertFalse(aha.getAhaEngine().getAccessoryState().isControlLevelStarted());
    }

    @Test
    public void anotherExtensionTakesTheDisplayOnlyFromAPausedOneWhichResumesWhenItStops()
            throws Exception {
        startSecondOnControlLevel();
        toExtensions();
        Intent startFirst = toApp(FIRST, "com.sonyericsson.extras.aef.control.START_REQUEST");

        fromExtension(startFirst);
        // SECOND holds the display and is not paused, so FIRST gets no START.
        assertEquals(List.of(), toExtensions());

        fromHeadset(Command.COMMAND_PAUSE_EXTENSION);
        assertEquals(List.of(SECOND + " PAUSE"), toExtensions());
        // Even with the display free, an extension turned off in the settings does not start.
        aha.getAhaEngine().getAhaSettings().enableAea(FIRST, false);
        fromExtension(startFirst);
        assertEquals(List.of(), toExtensions());

        aha.getAhaEngine().getAhaSettings().enableAea(FIRST, true);
        fromExtension(startFirst);
        // START comes before RESUME.
        assertEquals(List.of(FIRST + " START", FIRST + " RESUME"), toExtensions());

        fromExtension(toApp(FIRST, "com.sonyericsson.extras.aef.control.STOP_REQUEST"));
        // Stopping the top extension resumes the one below it.
        assertEquals(List.of(FIRST + " PAUSE", FIRST + " STOP", SECOND + " RESUME"),
                toExtensions());
    }

    @Test
    public void anExtensionStartedAgainOverAnotherStopsOnTopAndTheOneBelowResumes()
            throws Exception {
        startSecondOnControlLevel();
        fromHeadset(Command.COMMAND_PAUSE_EXTENSION);
        fromExtension(toApp(FIRST, "com.sonyericsson.extras.aef.control.START_REQUEST"));
        fromHeadset(Command.COMMAND_PAUSE_EXTENSION);
        fromExtension(toApp(SECOND, "com.sonyericsson.extras.aef.control.START_REQUEST"));
        toExtensions();

        // The stack is now SECOND, FIRST, SECOND. Stopping the top SECOND resumes FIRST, not the
        // SECOND beneath it.
        fromExtension(toApp(SECOND, "com.sonyericsson.extras.aef.control.STOP_REQUEST"));
        assertEquals(List.of(SECOND + " PAUSE", SECOND + " STOP", FIRST + " RESUME"),
                toExtensions());
    }

    @Test
    public void imagesComeOnlyFromTheRunningControllerOneAtATime() throws Exception {
        startSecondOnControlLevel();
        toHeadset();
        byte[] png = png(drawScreen("Hello"));

        fromExtension(displayData(FIRST, png));
        // FIRST is not the running controller, and the three bytes are not a PNG, so neither image
        // reaches the headset.
        fromExtension(displayData(SECOND, new byte[] {1, 2, 3}));
        assertEquals(List.of(), idsToHeadset());

        fromExtension(displayData(SECOND, png));
        // The second image waits for the headset's acknowledgement of the first.
        fromExtension(displayData(SECOND, png));
        assertEquals(List.of(Command.COMMAND_OPEN_APP_IMAGE), idsToHeadset());
        fromHeadset(Command.COMMAND_OPEN_APP_IMAGE_ACK);
        assertEquals(List.of(Command.COMMAND_OPEN_APP_IMAGE), idsToHeadset());
        // With no image waiting, an acknowledgement sends nothing.
        fromHeadset(Command.COMMAND_OPEN_APP_IMAGE_ACK);
        assertEquals(List.of(), idsToHeadset());

        fromHeadset(Command.COMMAND_PAUSE_EXTENSION);
        toHeadset();
        // While the extension is paused, its images are not sent.
        fromExtension(displayData(SECOND, png));
        assertEquals(List.of(), idsToHeadset());
        fromHeadset(Command.COMMAND_RESUME_EXTENSION);
        fromExtension(displayData(SECOND, png));
        assertEquals(List.of(Command.COMMAND_OPEN_APP_IMAGE), idsToHeadset());
    }

    @Test
    public void standbyPausesTheExtensionAndLeavingTheControlLevelStopsIt() throws Exception {
        startSecondOnControlLevel();
        toExtensions();

        // Standby only pauses. Back on the control level, the extension resumes.
        fromHeadset(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.StandbyLevel.ordinal());
        assertEquals(List.of(SECOND + " PAUSE"), toExtensions());
        fromHeadset(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.ControlLevel.ordinal());
        assertEquals(List.of(SECOND + " RESUME"), toExtensions());

        toHeadset();
        // Going back to the app list leaves the control level, so the extension is stopped.
        fromHeadset(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.ControlAppListLevel.ordinal());
        assertEquals(List.of(SECOND + " PAUSE", SECOND + " STOP"), toExtensions());
        assertTrue(idsToHeadset().contains(Command.COMMAND_OPEN_APP_STOP));
    }

    /**
     * Registers an extension with the host-app stand-in as an extension that uses the control API
     * of this host app: an extension row and its api registration row.
     */
    static void registerExtension(Context context, String packageName, String name) {
        Host.addExtension(context, packageName, name, null, null, 0, context.getPackageName(), 1);
        // Gives the app its settle time to read the tables, so the extension is known before the
        // headset connects.
        shadowOf(Looper.getMainLooper()).idleFor(EXTENSIONS_SETTLE);
    }

    /**
     * Lets the app take what the headset sent so far and deliver the broadcasts: an
     * AppCountRequest goes after them, and its answer comes once the app's handler is past them.
     *
     * @return the answer, which belongs to the settling and not to the job under test
     */
    static Command settle(HeadsetStandin headset) throws Exception {
        // Lets the app take what the headset sent, so the request is queued behind it.
        Host.PUMP.run();
        headset.send(Command.COMMAND_APP_COUNT_REQ);
        Command answer = headset.waitFor(Command.COMMAND_APP_COUNT_RSP, Host.TIMEOUT_MS,
                Host.PUMP);
        // Delivers the broadcasts the app queued up to its answer.
        Host.PUMP.run();
        return answer;
    }

    /**
     * Draws a screen for the headset's 128x36 display as an extension would: black on white.
     */
    static Bitmap drawScreen(String text) {
        Bitmap bitmap = Bitmap.createBitmap(128, 36, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Plain black: the headset shows only black pixels as black.
        paint.setAntiAlias(false);
        // The shapes stay inside 128x36. The rectangle spans x 2 to 30; the circle spans x 96 to
        // 124 and y 4 to 32.
        canvas.drawRect(2, 2, 30, 34, paint);
        canvas.drawCircle(110, 18, 14, paint);
        paint.setTextSize(14);
        canvas.drawText(text, 40, 24, paint);
        return bitmap;
    }

    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static Bitmap decode(byte[] png) {
        // Returns null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /**
     * An intent an extension sends to this host app: addressed to the app's package, naming the
     * extension.
     */
    static Intent toApp(String packageName, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("aea_package_name", packageName);
        // Addressed by package, so only this app's receivers get it.
        intent.setPackage(HostedLanceAha.class.getPackage().getName());
        return intent;
    }

    /**
     * The DISPLAY_DATA intent an extension sends: the PNG and where it goes.
     */
    static Intent displayData(String packageName, byte[] png) {
        Intent intent = toApp(packageName, "com.sonyericsson.extras.aef.control.DISPLAY_DATA");
        // With offsets of 0, the image starts at the display's top left corner.
        intent.putExtra("x_offset", 0);
        intent.putExtra("y_offset", 0);
        intent.putExtra("data", png);
        return intent;
    }

    /**
     * Reads an OpenAppImage (53) as the headset shows it: x, y, width and height, then one bit a
     * pixel, rows padded to whole bytes, lowest bit first, 1 for black.
     */
    static Bitmap headsetPixels(Command image) {
        byte[] data = image.getData();
        // Masked so the size reads as unsigned: a width of 128 arrives as the byte -128.
        int width = data[2] & 255;
        int height = data[3] & 255;
        // Each row takes whole bytes: width 128 gives 16, width 18 gives 3.
        int lineLength = (width + 7) / 8;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 4 header bytes come first. For a 128-wide image, pixel x = 10 on row 1 is
                // bit 2 of data[4 + 16 + 1].
                boolean black = (data[4 + y * lineLength + x / 8] >> (x % 8) & 1) == 1;
                bitmap.setPixel(x, y, black ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * @return true if the headset's picture has the PNG's size and shows black exactly where the
     *         PNG is black
     */
    static boolean samePixels(Bitmap png, Bitmap shown) {
        // A picture of a different size never matches.
        if (png.getWidth() != shown.getWidth() || png.getHeight() != shown.getHeight()) {
            return false;
        }
        for (int y = 0; y < png.getHeight(); y++) {
            for (int x = 0; x < png.getWidth(); x++) {
                // Only the colour is compared, not alpha. Any grey counts as not black.
                boolean black = (png.getPixel(x, y) & 0xFFFFFF) == 0;
                if (black != (shown.getPixel(x, y) == Color.BLACK)) {
                    return false;
                }
            }
        }
        return true;
    }
}
