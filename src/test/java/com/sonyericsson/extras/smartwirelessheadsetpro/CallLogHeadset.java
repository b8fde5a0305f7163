package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.CallLog;

import com.sonyericsson.extras.liveware.extension.call_log.CallLogService;
import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.OpenAppKeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;

import standin.headset.HeadsetStandin;

/**
 * The headset's and Android's part around the call-log extension, for CallLogTest: the
 * headset's commands that open the call log and press its keys, each image the
 * app sends back (decoded from the headset's one-bit format and acknowledged as the headset
 * does), and the start of CallLogService for the intents the app starts it with, as Android does
 * it (one instance while it runs, destroyed when it stops itself at its latest start).
 */
final class CallLogHeadset {

    /** Headset keys as OpenAppKeyEvent carries them (the order of HeadsetInputConfig). */
    static final int KEY_NEXT = 2;
    static final int KEY_PREVIOUS = 3;
    static final int KEY_CALL = OpenAppKeyEvent.OPEN_APP_KEY_EVENT_BUTTON_CALL;
    /** Event type of a plain press; the app knows only 3, a long press. */
    static final int PRESS = 1;
    static final int LONG_PRESS = OpenAppKeyEvent.OPEN_APP_KEY_EVENT_LONG_PRESS;

    private final Application app;
    private final HeadsetStandin headset;

    /**
     * Null while the service is not running, so the next start builds a new instance, as Android
     * does.
     */
    private ServiceController<CallLogService> service;
    /**
     * Counts starts across instances; only a stopSelf naming the latest id ends the service.
     */
    private int startId;

    /**
     * An image the headset got: its place on the display and its pixels, black or white.
     */
    static final class Image {
        final int x;
        final int y;
        final Bitmap bitmap;

        /**
         * Layout: x, y, width and height as unsigned bytes, then rows of eight pixels per byte.
         * Each row starts on a new byte, so width 10 takes (10 + 7) / 8 = 2 bytes per row.
         */
        Image(byte[] payload) {
            // Masks to read the byte unsigned, so a position of 200 is not read as -56.
            x = payload[0] & 255;
            y = payload[1] & 255;
            int width = payload[2] & 255;
            int height = payload[3] & 255;
            int lineLength = (width + 7) / 8;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    int bits = payload[4 + row * lineLength + column / 8];
                    // Bit column % 8 of the byte, lowest bit first; a set bit is a black pixel.
                    boolean black = (bits >> (column % 8) & 1) == 1;
                    bitmap.setPixel(column, row, black ? Color.BLACK : Color.WHITE);
                }
            }
        }

        /**
         * @return true if the image shows the drawable as the display shows it on its black
         *         background, with a black edge around it
         */
        boolean showsIcon(Context context, int resId) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at the resource's own pixel size, because density scaling would change the
            // pixels compared.
            options.inScaled = false;
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId, options);
            // One pixel larger on each side for the black edge.
            Bitmap pattern = Bitmap.createBitmap(icon.getWidth() + 2, icon.getHeight() + 2,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pattern);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(icon, 1, 1, null);
            return shows(pattern);
        }

        /**
         * @return true if the image shows the text in the display's text size, in the colour
         *         on the background given, at any sub-pixel position (centred text starts
         *         between pixels, and its glyphs fall on other pixels then)
         */
        boolean showsText(Context context, String text, int color, int background) {
            Paint paint = new Paint();
            // shows() counts every pixel that is not black as white, so anti-aliased grey edges
            // would stop the pattern from matching.
            paint.setAntiAlias(false);
            paint.setTextSize(context.getResources().getDimension(R.dimen.headset_pro_text_size));
            paint.setColor(color);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Tries start offsets of 0, 1/8, ..., 7/8 pixel; for example, eighth 4 shifts the text
            // half a pixel right.
            for (int eighth = 0; eighth < 8; eighth++) {
                Bitmap pattern = Bitmap.createBitmap(bounds.width(), bounds.height(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(pattern);
                canvas.drawColor(background);
                // Moves the text's bounds to the pattern's corner; bounds.top is negative because
                // it lies above the baseline.
                canvas.drawText(text, -bounds.left + eighth / 8f, -bounds.top, paint);
                if (shows(pattern)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * @return true if the pattern's pixels appear somewhere in the image as the headset
         *         shows them: pixels whose colour is black are black, all others white
         */
        private boolean shows(Bitmap pattern) {
            // Only positions where the pattern fits wholly inside the image; a pattern larger than
            // the image never matches.
            for (int top = 0; top + pattern.getHeight() <= bitmap.getHeight(); top++) {
                for (int left = 0; left + pattern.getWidth() <= bitmap.getWidth(); left++) {
                    if (showsAt(pattern, left, top)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean showsAt(Bitmap pattern, int left, int top) {
            for (int row = 0; row < pattern.getHeight(); row++) {
                for (int column = 0; column < pattern.getWidth(); column++) {
                    // Alpha is masked off, so only an RGB of 0 counts as black and every other
                    // colour as white.
                    boolean white = (pattern.getPixel(column, row) & 0xFFFFFF) != 0;
                    if (white != isWhite(left + column, top + row)) {
                        return false;
                    }
                }
            }
            return true;
        }

        private boolean isWhite(int column, int row) {
            // The decoded bitmap holds only BLACK and WHITE.
            return bitmap.getPixel(column, row) == Color.WHITE;
        }

        boolean sameAs(Image other) {
            return x == other.x && y == other.y && bitmap.sameAs(other.bitmap);
        }
    }

    private CallLogHeadset(Application app, HeadsetStandin headset) {
        this.app = app;
        this.headset = headset;
    }

    /**
     * Puts a call into the phone's call log.
     */
    static void addCall(Context context, String number, String name, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        // A missed call is stored with a duration of 0; every other type gets 95 seconds.
        values.put(CallLog.Calls.DURATION, type == CallLog.Calls.MISSED_TYPE ? 0 : 95);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Pairs and connects the headset as Host.connect does, but lets a second pass between the
     * service's start and the handshake, as on a phone: the app loads its extension list (a
     * delayed refresh) before the link is up, so the call-log extension gets the connection
     * status. Then runs the host until the app is idle.
     */
    static CallLogHeadset connect(Aha aha) throws Exception {
        CallLogHeadset headset = new CallLogHeadset(aha, Host.pairHeadset(aha));
        Host.startService(aha);
        // This second passes before the handshake, so the delayed extension-list load runs while
        // the link is down.
        headset.waitASecond();
        headset.headset.handshake(3, aha.getString(R.string.bundled_firmware_app_version),
                Host.TIMEOUT_MS, Host.PUMP);
        // The handshake ends with LevelInvalidate(2); the extension list's load sent one of
        // level 0 before.
        while (((HeadsetStandin.AppCommand) headset.take(Command.COMMAND_LEVEL_INVALIDATE))
                .getData()[0] != 2) {
            // Skips every LevelInvalidate that is not level 2; take throws if none arrives within
            // the timeout.
            continue;
        }
        // Lets the delayed work started by the handshake finish before the test sends commands.
        headset.waitASecond();
        return headset;
    }

    /**
     * Lets a second of the phone's time pass (delayed work on the main thread runs), then runs
     * the host.
     */
    void waitASecond() {
        // Advances the main looper's clock by one second and runs everything that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runHost();
    }

    /**
     * Runs the app's main thread and hands each intent the app started CallLogService with to
     * the service, as Android does.
     */
    void runHost() {
        Host.PUMP.run();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Starts of other services are taken from the queue and dropped.
            if (!CallLogService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                // The first start creates the service, so onCreate runs before the first
                // onStartCommand.
                service = Robolectric.buildService(CallLogService.class, intent).create();
            } else {
                service.withIntent(intent);
            }
            // Start ids count up from 1 and keep counting after a destroy.
            service.startCommand(0, ++startId);
            ShadowService shadow = shadowOf(service.get());
            // A stopSelf with an older id leaves the service running, as Android does.
            if (shadow.isStoppedBySelf() && shadow.getStopSelfId() == startId) {
                service.destroy();
                service = null;
            }
            // Runs the work this start posted; if that work starts the service again, the loop
            // handles it.
            Host.PUMP.run();
        }
    }

    /**
     * The headset opens the call log with CallLogSelect, then enters the control level when the
     * app asks it to.
     *
     * @return the first image
     */
    Image selectCallLog() throws Exception {
        send(Command.COMMAND_CALLLOG_SELECT);
        return enterControlLevel();
    }

    /**
     * On the notification level, the headset opens the call log with a long press of the call
     * key, then enters the control level when the app asks it to.
     *
     * @return the first image
     */
    Image longPressCallKey() throws Exception {
        // Reports the notification level first, because the long press opens the call log only on
        // that level.
        send(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.LanceNotificationLevel.ordinal());
        send(Command.COMMAND_OPEN_APP_KEYEVENT, (byte) KEY_CALL, (byte) LONG_PRESS);
        return enterControlLevel();
    }

    private Image enterControlLevel() throws Exception {
        // The level switch and the start response follow the app's request; the first image comes
        // only after the response.
        take(Command.COMMAND_OPEN_APP_START_REQ);
        send(Command.COMMAND_LEVEL_NOTIFICATION,
                (byte) AccessoryState.MenuLevel.ControlLevel.ordinal());
        send(Command.COMMAND_OPEN_APP_START_RSP);
        return takeImage();
    }

    /**
     * Presses a key on the control level and takes the image the app answers with.
     */
    Image press(int key) throws Exception {
        send(Command.COMMAND_OPEN_APP_KEYEVENT, (byte) key, (byte) PRESS);
        return takeImage();
    }

    private void send(int id, byte... data) throws Exception {
        headset.send(id, data);
    }

    /**
     * Waits for a command from the app, running the host meanwhile.
     */
    private Command take(int id) throws Exception {
        Command command = headset.waitFor(id, Host.TIMEOUT_MS, new Runnable() {
            @Override
            public void run() {
                runHost();
            }
        });
        if (command == null) {
            throw new AssertionError("No command " + id + " from the app");
        }
        return command;
    }

    /**
     * Waits for an image and acknowledges it as the headset does.
     */
    private Image takeImage() throws Exception {
        HeadsetStandin.AppCommand command =
                (HeadsetStandin.AppCommand) take(Command.COMMAND_OPEN_APP_IMAGE);
        // Each image is acknowledged before the next one is awaited, as the headset does.
        send(Command.COMMAND_OPEN_APP_IMAGE_ACK);
        return new Image(command.getData());
    }
}
