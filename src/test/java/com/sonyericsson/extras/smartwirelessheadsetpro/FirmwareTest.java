/*
 * Tests the firmware update between the app and a connected headset. Host.connect sets the
 * headset's reported firmware version. Notifications are looked up by id through the
 * NotificationManager shadow, and FotaActivity is opened from a notification's saved intent.
 * Dialogs are read by collecting every text in their views and moved on by clicking the positive
 * button, pumping the main looper after each step. On the headset side, fetch asks for blocks by
 * offset and size and compares them with the raw firmware resource. The link-drop test uses
 * Host.dropLink and comeBack to reconnect, and checks the controller's status text, progress and
 * interrupted flag.
 */
package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.FotaDone;
import com.sonyericsson.j2.commands.FotaSizeRequest;
import com.sonyericsson.j2.fota.FotaActivity;
import com.sonyericsson.j2.fota.FotaController;
import com.sonyericsson.j2.fota.FotaProgressDialog;
import com.sonyericsson.j2.preferences.DebugPreferences;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetFirmwarePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import standin.headset.HeadsetStandin;

/**
 * The headset's firmware update: recommended to a headset with an older firmware, started by the
 * user, the bundled firmware served block by block; the link dropping during it; the firmware
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedLanceAha.class)
public class FirmwareTest {

    /** FotaProgressNotification's and FotaNotification's ids. */
    static final int PROGRESS_ID = 2;
    static final int RECOMMENDATION_ID = 3;

    /**
     * Loads the whole bundled firmware so blocks and the reported size can be compared with it;
     * finally closes the stream even when reading fails.
     */
    static byte[] readFirmware(Aha aha) throws Exception {
        InputStream in = aha.getResources().openRawResource(R.raw.firmware);
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * Returns null when no notification with that id is posted, which the tests use to check
     * removal.
     */
    static android.app.Notification notification(Aha aha, int id) {
        return shadowOf(aha.getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String text(android.app.Notification notification) {
        return shadowOf(notification).getContentText().toString();
    }

    /** Opens the FOTA screen as the notification's tap does. */
    static void open(android.app.Notification notification) {
        // The saved intent is the one inside the notification's PendingIntent, so the activity
        // starts as a tap would start it.
        Robolectric.buildActivity(FotaActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup();
        Host.PUMP.run();
    }

    /** Selects OK in the dialog on top. */
    static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so the next dialog is on top before it is read.
        Host.PUMP.run();
    }

    /** @return the texts the dialog on top shows, joined by '|' */
    static String dialogText() {
        StringBuilder texts = new StringBuilder();
        // Walks the whole window from the decor view, so titles, messages and button labels all
        // appear; tests therefore use contains.
        collectText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectText(View view, StringBuilder texts) {
        // Buttons are TextViews too, so their labels are collected; texts are gathered depth
        // first.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The headset asks for a block (132) and gets the app's answer (133). */
    static byte[] fetch(HeadsetStandin headset, int offset, int size) throws Exception {
        // Eight big-endian bytes, offset then size: offset 1024 and size 1024 give 00 00 04 00 00
        // 00 04 00.
        headset.send(132, ByteBuffer.allocate(8).putInt(offset).putInt(size).array());
        return headset.waitFor(133, Host.TIMEOUT_MS, Host.PUMP).getData();
    }

    /** The headset is back on a new socket, and the host app starts the service again. */
    private static HeadsetStandin comeBack(Aha aha) throws Exception {
        // pairHeadset resets the shadow device so a fresh socket is handed out; the service must
        // then start again to connect on it.
        HeadsetStandin headset = Host.pairHeadset(aha);
        Host.startService(aha);
        return headset;
    }

    @Test
    public void olderHeadsetIsRecommendedTheUpdateAndFetchesTheBundledFirmware() throws Exception {
        final Aha aha = (Aha) RuntimeEnvironment.getApplication();
        final FotaController fota = aha.getAhaEngine().getFotaController();
        byte[] file = readFirmware(aha);
        // 1.0.0 is older than the bundled firmware, so connecting posts the recommendation.
        HeadsetStandin headset = Host.connect(aha, "1.0.0");
        android.app.Notification recommendation = notification(aha, RECOMMENDATION_ID);
        assertEquals(aha.getString(R.string.fota_recommendation), text(recommendation));

        open(recommendation);
        assertTrue(dialogText().contains(aha.getString(R.string.fota_recommendation)));
        // The first OK accepts the recommendation; the second dialog asks the user to make sure,
        // and its OK starts the update.
        clickOk();
        assertTrue(dialogText().contains(aha.getString(R.string.fota_make_sure_content)));
        clickOk();
        assertArrayEquals(new byte[] {0},
                headset.waitFor(134, Host.TIMEOUT_MS, Host.PUMP).getData());
        assertNotNull(headset.waitFor(128, Host.TIMEOUT_MS, Host.PUMP));
        // Starting the update removes the recommendation notification.
        assertNull(notification(aha, RECOMMENDATION_ID));
        Dialog progress = ShadowDialog.getLatestDialog();
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.downloadProgressBar);

        headset.send(new FotaSizeRequest());
        // The answer's first four bytes are the firmware size as a big-endian int.
        assertEquals(file.length,
                ByteBuffer.wrap(headset.waitFor(131, Host.TIMEOUT_MS, Host.PUMP).getData())
                        .getInt());
        // copyOfRange pads past the end with zeros, so when the length is not a multiple of 1024
        // the last block is expected as a full 1024 bytes ending in zeros.
        for (int offset = 0; offset < file.length; offset += 1024) {
            assertArrayEquals(Arrays.copyOfRange(file, offset, offset + 1024),
                    fetch(headset, offset, 1024));
            // Progress is in thousandths of the file: for a 4096-byte file, the first block gives
            // 1024 * 1000 / 4096 = 250.
            assertEquals((offset + 1024) * 1000 / file.length, bar.getProgress());
        }
        assertEquals(aha.getString(R.string.fota_downloading),
                text(notification(aha, PROGRESS_ID)));

        headset.send(new FotaDone());
        // The app handles FotaDone on its own thread, so the test polls until the update is no
        // longer ongoing.
        Host.await(() -> !fota.isUpdateOngoing());
        assertTrue(dialogText().contains(aha.getString(R.string.fota_completed)));
        assertFalse(progress.isShowing());
        assertEquals(aha.getString(R.string.fota_completed), text(notification(aha, PROGRESS_ID)));

        // The headset runs the new firmware and reports its version.
        headset.sendVersionResponse(aha.getString(R.string.bundled_firmware_app_version));
        // Reporting the bundled version afterwards clears the progress notification and does not
        // post the recommendation again.
        Host.await(() -> notification(aha, PROGRESS_ID) == null);
        assertNull(notification(aha, RECOMMENDATION_ID));
    }

    @Test
    public void bundledOrNewerFirmwareIsNotRecommendedTheUpdate() throws Exception {
        final Aha aha = (Aha) RuntimeEnvironment.getApplication();
        // The bundled version is not older, so no recommendation is posted.
        HeadsetStandin headset = Host.connect(aha,
                aha.getString(R.string.bundled_firmware_app_version));
        assertNull(notification(aha, RECOMMENDATION_ID));
        headset.sendVersionResponse("1.2.0");
        // Waits until the app has stored the newer version before checking that there is still no
        // recommendation.
        Host.await(() -> "1.2.0".equals(aha.getAhaEngine().getAccessoryState().getAppVersion()));
        assertNull(notification(aha, RECOMMENDATION_ID));

        HeadsetFirmwarePreferences screen = Robolectric.buildActivity(
                HeadsetFirmwarePreferences.class).setup().get();
        Preference update = screen.findPreference("startFotaPref");
        // Calls the click listener directly rather than tapping the row.
        update.getOnPreferenceClickListener().onPreferenceClick(update);
        Robolectric.buildActivity(FotaActivity.class, shadowOf(screen).getNextStartedActivity())
                .setup();
        assertTrue(dialogText().contains(aha.getString(R.string.fota_not_needed)));
    }

    @Test
    public void rebootDropIsAwaitedDropWhileDownloadingInterruptsAndOkRestarts() throws Exception {
        final Aha aha = (Aha) RuntimeEnvironment.getApplication();
        final FotaController fota = aha.getAhaEngine().getFotaController();
        HeadsetStandin headset = Host.connect(aha, "1.0.0");
        // Starts the update on the controller directly, without the dialogs.
        fota.startUpgrade();
        headset.waitFor(128, Host.TIMEOUT_MS, Host.PUMP);
        // The headset reboots into its update mode and comes back.
        Host.dropLink(aha, headset);
        assertFalse(fota.isUpdateInterrupted());
        assertEquals(R.string.fota_connecting, fota.getStatusTextResId());
        headset = comeBack(aha);
        Host.await(() -> fota.getStatusTextResId() == R.string.fota_preparing);

        headset.send(new FotaSizeRequest());
        headset.waitFor(131, Host.TIMEOUT_MS, Host.PUMP);
        fetch(headset, 0, 1024);
        // A drop after a block has been served is taken as an interruption, which the progress
        // notification shows.
        Host.dropLink(aha, headset);
        assertTrue(fota.isUpdateInterrupted());
        assertEquals(aha.getString(R.string.fota_interrupted),
                text(notification(aha, PROGRESS_ID)));

        open(notification(aha, PROGRESS_ID));
        assertTrue(dialogText().contains(aha.getString(R.string.fota_interrupted)));
        // OK on the interrupted dialog restarts: the progress dialog is back and the controller is
        // connecting again.
        clickOk();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FotaProgressDialog);
        assertEquals(R.string.fota_connecting, fota.getStatusTextResId());
        headset = comeBack(aha);
        Host.await(() -> fota.getStatusTextResId() == R.string.fota_preparing);
        headset.send(new FotaSizeRequest());
        headset.waitFor(131, Host.TIMEOUT_MS, Host.PUMP);
        assertEquals(R.string.fota_downloading, fota.getStatusTextResId());
        // After the restart, the size answer moves the controller to downloading with progress
        // starting again from 0.
        assertEquals(0f, fota.getProgressRatio(), 0f);
    }

    @Test
    public void firmwareScreenShowsVersionsAndAddressAndVolumeKeysOpenTheDebugScreen()
            throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        // Before any headset connects, the version and address summaries show the unknown text.
        String unknown = aha.getString(R.string.firmware_version_accessory_unknown);
        HeadsetFirmwarePreferences screen = Robolectric.buildActivity(
                HeadsetFirmwarePreferences.class).setup().get();
        assertEquals(unknown, screen.findPreference("firmwareVersionAccessoryPref").getSummary());
        assertEquals(unknown, screen.findPreference("accessoryBluetoothAddressPref").getSummary());

        Host.connect(aha, "1.0.0");
        // The screen is built again after connecting because its summaries are read when it is set
        // up.
        screen = Robolectric.buildActivity(HeadsetFirmwarePreferences.class).setup().get();
        assertEquals("1.0.0", screen.findPreference("firmwareVersionAccessoryPref").getSummary());
        assertEquals("1.0", screen.findPreference("firmwareVersionHostappPref").getSummary());
        assertEquals(Host.HEADSET_ADDRESS,
                screen.findPreference("accessoryBluetoothAddressPref").getSummary());

        // Up, down, up breaks the sequence; up, down, down, up completes it.
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            // onKeyUp is called directly; after each key, no started activity shows that no
            // partial sequence opens the debug screen.
            screen.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        // This up completes up, down, down, up with the last three keys of the loop.
        screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        Intent debug = shadowOf(screen).getNextStartedActivity();
        assertEquals(DebugPreferences.class.getName(), debug.getComponent().getClassName());
        // The started screen is the debug screen, which has the debugFotaReboot preference.
        assertNotNull(Robolectric.buildActivity(DebugPreferences.class, debug).setup().get()
                .findPreference("debugFotaReboot"));
    }
}
