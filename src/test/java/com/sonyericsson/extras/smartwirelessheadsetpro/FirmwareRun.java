package com.sonyericsson.extras.smartwirelessheadsetpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.FotaDone;
import com.sonyericsson.j2.commands.FotaSizeRequest;
import com.sonyericsson.j2.fota.FotaController;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetFirmwarePreferences;
import com.velnenor.smartconnect.headsetaha.preferences.HeadsetHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

import standin.headset.HeadsetStandin;

/**
 * The firmware update: a headset reporting an older firmware is recommended the update, the user
 * starts it, and the headset fetches the bundled firmware block by block; then a headset with the
 * bundled firmware, which is recommended nothing, and the firmware screen. Prints what crosses the
 * link, the notifications and dialogs, and saves the firmware screen as
 * target/firmware-screen.png. Not part of the plain test run: mvn test -Dtest=FirmwareRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedLanceAha.class)
public class FirmwareRun {

    static {
        ShadowLog.stream = System.out;
    }

    private static final int BLOCK_SIZE = 1024;

    static void printNotifications(Aha aha) {
        for (int id : new int[] {FirmwareTest.RECOMMENDATION_ID, FirmwareTest.PROGRESS_ID}) {
            android.app.Notification n = FirmwareTest.notification(aha, id);
            System.out.println("Notification " + id + ": " + (n == null ? "none"
                    : shadowOf(n).getContentTitle() + ": " + FirmwareTest.text(n) + " (progress "
                    + n.extras.getInt(android.app.Notification.EXTRA_PROGRESS) + "/"
                    + n.extras.getInt(android.app.Notification.EXTRA_PROGRESS_MAX) + ")"));
        }
    }

    static void printDialog() {
        System.out.println("Dialog: " + FirmwareTest.dialogText());
    }

    @Test
    public void olderHeadsetIsUpdated() throws Exception {
        final Aha aha = (Aha) RuntimeEnvironment.getApplication();
        final FotaController fota = aha.getAhaEngine().getFotaController();
        byte[] file = FirmwareTest.readFirmware(aha);
        System.out.println("Bundled firmware: version "
                + aha.getString(R.string.bundled_firmware_app_version) + ", " + file.length
                + " bytes");

        System.out.println("headset -> app: ProtocolVersion 3, then VersionResponse 1.0.0");
        HeadsetStandin headset = Host.connect(aha, "1.0.0");
        StartRun.printCommands(headset);
        printNotifications(aha);

        System.out.println("The user opens the recommendation");
        FirmwareTest.open(FirmwareTest.notification(aha, FirmwareTest.RECOMMENDATION_ID));
        printDialog();
        System.out.println("The user selects OK");
        FirmwareTest.clickOk();
        printDialog();
        System.out.println("The user selects OK");
        FirmwareTest.clickOk();
        printDialog();
        ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog()
                .findViewById(R.id.downloadProgressBar);
        System.out.println("app -> headset: " + headset.waitFor(134, Host.TIMEOUT_MS, Host.PUMP)
                + " (FotaStart)");
        System.out.println("app -> headset: " + headset.waitFor(128, Host.TIMEOUT_MS, Host.PUMP)
                + " (FotaReboot)");
        printNotifications(aha);

        System.out.println("headset -> app: " + headset.send(new FotaSizeRequest()));
        Command size = headset.waitFor(131, Host.TIMEOUT_MS, Host.PUMP);
        System.out.println("app -> headset: " + size + " (FotaSizeResponse: "
                + ByteBuffer.wrap(size.getData()).getInt() + " bytes)");
        for (int offset = 0; offset < file.length; offset += BLOCK_SIZE) {
            System.out.println("headset -> app: FotaBlockRequest offset " + offset + ", size "
                    + BLOCK_SIZE);
            byte[] block = FirmwareTest.fetch(headset, offset, BLOCK_SIZE);
            System.out.println("app -> headset: FotaBlockResponse, " + block.length
                    + " bytes, equal to the file's bytes " + offset + "-"
                    + (offset + BLOCK_SIZE - 1) + ": "
                    + Arrays.equals(block, Arrays.copyOfRange(file, offset, offset + BLOCK_SIZE)));
            System.out.println("Progress: " + fota.getProgressRatio() + ", dialog's bar "
                    + bar.getProgress() + "/" + bar.getMax());
            printNotifications(aha);
        }
        System.out.println("headset -> app: " + headset.send(new FotaDone()));
        FirmwareTest.await(() -> !fota.isUpdateOngoing());
        System.out.println("Update ongoing: " + fota.isUpdateOngoing() + ", status: "
                + aha.getString(fota.getStatusTextResId()));
        printDialog();
        printNotifications(aha);

        System.out.println("headset -> app: VersionResponse 1.1.0 (the headset runs the update)");
        headset.sendVersionResponse(aha.getString(R.string.bundled_firmware_app_version));
        FirmwareTest.await(
                () -> FirmwareTest.notification(aha, FirmwareTest.PROGRESS_ID) == null);
        printNotifications(aha);
    }

    @Test
    public void upToDateHeadsetAndTheFirmwareScreen() throws Exception {
        Aha aha = (Aha) RuntimeEnvironment.getApplication();
        String bundled = aha.getString(R.string.bundled_firmware_app_version);
        System.out.println("headset -> app: ProtocolVersion 3, then VersionResponse " + bundled);
        StartRun.printCommands(Host.connect(aha, bundled));
        printNotifications(aha);

        HeadsetHomeActivity home = Robolectric.buildActivity(HeadsetHomeActivity.class).setup()
                .get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_info));
        Intent info = shadowOf(home).getNextStartedActivity();
        System.out.println("The home screen's info item opens " + info.getComponent());
        HeadsetFirmwarePreferences screen = Robolectric.buildActivity(
                HeadsetFirmwarePreferences.class, info).setup().get();
        for (String key : new String[] {"firmwareVersionAccessoryPref",
                "firmwareVersionHostappPref", "accessoryBluetoothAddressPref"}) {
            System.out.println("Firmware screen: " + screen.findPreference(key).getTitle() + ": "
                    + screen.findPreference(key).getSummary());
        }
        Screenshots.save(screen, "firmware-screen");
    }
}
