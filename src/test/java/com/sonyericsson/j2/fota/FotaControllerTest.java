package com.sonyericsson.j2.fota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.Protocol;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.connection.ConnectionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * An upgrade runs from FotaStart and FotaReboot through the accessory's reconnection and its
 * fetching of the bundled firmware.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FotaControllerTest.TestAha.class)
public class FotaControllerTest {

    /** The application without an engine: the notifications only need the FOTA icon. */
    public static class TestAha extends Aha {
        @Override
        public void onCreate() {
        }

        public AhaEngine getAhaEngine() {
            return null;
        }

        public LwmAhaConfig getLwmConfig() {
            return null;
        }

        public int getIconResourceId() {
            return com.sonyericsson.extras.smartwirelessheadsetpro.R.drawable.connected_icn;
        }

        public int getFotaIconResourceId() {
            return com.sonyericsson.extras.smartwirelessheadsetpro.R.drawable.downloading_icn;
        }

        public int getDisconnectedIconResourceId() {
            return com.sonyericsson.extras.smartwirelessheadsetpro.R.drawable.disconnected_icn;
        }

        public Intent getExtensionPreferencesActivityIntent(String packageName) {
            return null;
        }

        public Intent getMainPreferencesActivityIntent() {
            return null;
        }

        public void resetEngine() {
        }
    }

    /** Records the commands sent and tells the observers of link changes. */
    private static class FakeConnectionController implements ConnectionController {
        final List<Command> sent = new ArrayList<Command>();
        final List<AhaConnectionObserver> observers = new ArrayList<AhaConnectionObserver>();
        boolean connected = true;

        void setConnected(boolean c) {
            connected = c;
            for (AhaConnectionObserver o : observers) {
                if (c) {
                    o.onConnected();
                } else {
                    o.onDisconnected();
                }
            }
        }

        public void connect(String address) {
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean isConnecting() {
            return false;
        }

        public void closeConnection() {
        }

        public void reconnect() {
        }

        public void addConnectionObserver(AhaConnectionObserver o) {
            observers.add(o);
        }

        public void removeConnectionObserver(AhaConnectionObserver o) {
            observers.remove(o);
        }

        public void sendCommand(Command command) {
            sent.add(command);
        }

        public void startAcceptingConnections() {
        }

        public void stopAcceptingConnections() {
        }

        public void stopConnecting() {
        }

        public Protocol getProtocol() {
            return null;
        }

        public void disableOutgoingConnections() {
        }

        public void enableOutgoingConnections() {
        }
    }

    private final List<String> events = new ArrayList<String>();
    private Context context;
    private AccessoryState accessoryState;
    private FakeConnectionController connection;
    private FirmwareFetcher fetcher;
    private FotaController controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        accessoryState = new AccessoryState();
        connection = new FakeConnectionController();
        fetcher = new FirmwareFetcher(R.raw.firmware, context);
        controller = new FotaController(context, accessoryState, fetcher, connection,
                new SingleFirmwareConfiguration(context, accessoryState));
        controller.addProgressObserver(new FotaController.ProgressObserver() {
            public void onConnecting() {
                events.add("connecting");
            }

            public void onConnected() {
                events.add("connected");
            }

            public void onPreparing() {
                events.add("preparing");
            }

            public void onDownloaded(float ratio) {
                events.add("downloaded " + ratio);
            }

            public void onInterrupted() {
                events.add("interrupted");
            }

            public void onCompleted() {
                events.add("completed");
            }
        });
    }

    private int activeNotifications() {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).size();
    }

    @Test
    public void fetcherServesTheRawFirmware() throws Exception {
        assertEquals(4096, fetcher.getFirmwareSize());
        byte[] block = fetcher.getBlockData(300, 4);
        assertArrayEquals(new byte[] {(byte) 44, (byte) 45, (byte) 46, (byte) 47}, block);
    }

    @Test
    public void olderAccessoryFirmwareIsRecommendedAnUpgrade() {
        accessoryState.setAppVersion("1.0.9");
        controller.checkIfUpgradeRecommended();
        assertTrue(controller.isUpgradeRecommended());
        assertEquals(1, activeNotifications());

        accessoryState.setAppVersion(context.getString(R.string.bundled_firmware_app_version));
        controller.checkIfUpgradeRecommended();
        assertFalse(controller.isUpgradeRecommended());
        assertEquals(0, activeNotifications());
    }

    @Test
    public void fullUpgrade() throws Exception {
        accessoryState.setAppVersion("1.0.9");
        controller.startUpgrade();
        assertTrue(controller.isUpdateOngoing());
        assertEquals(2, connection.sent.size());
        assertEquals(134, connection.sent.get(0).getId());
        assertEquals(0, connection.sent.get(0).getData()[0]);
        assertEquals(128, connection.sent.get(1).getId());

        // The accessory reboots into its upgrade mode.
        connection.setConnected(false);
        assertFalse(controller.isUpdateInterrupted());
        assertEquals(R.string.fota_connecting, controller.getStatusTextResId());
        connection.setConnected(true);
        assertEquals(R.string.fota_preparing, controller.getStatusTextResId());

        int size = fetcher.getFirmwareSize();
        assertEquals(R.string.fota_downloading, controller.getStatusTextResId());
        for (int offset = 0; offset < size; offset += 1024) {
            fetcher.getBlockData(offset, 1024);
        }
        assertEquals(1.0f, controller.getProgressRatio(), 0.0f);
        fetcher.done();
        assertFalse(controller.isUpdateOngoing());
        assertEquals(R.string.fota_completed, controller.getStatusTextResId());
        assertEquals("[connecting, connected, preparing, downloaded 0.0, downloaded 0.25, "
                + "downloaded 0.5, downloaded 0.75, downloaded 1.0, completed]", events.toString());
        // The progress notification stays until the accessory runs again.
        assertEquals(1, activeNotifications());
        accessoryState.setAppVersion(context.getString(R.string.bundled_firmware_app_version));
        controller.checkIfUpgradeRecommended();
        assertEquals(0, activeNotifications());
    }

    @Test
    public void disconnectWhileDownloadingInterruptsAndSizeRequestRestarts() throws Exception {
        controller.startUpgrade();
        connection.setConnected(false);
        connection.setConnected(true);
        fetcher.getFirmwareSize();
        fetcher.getBlockData(0, 1024);
        connection.setConnected(false);
        assertTrue(controller.isUpdateInterrupted());
        assertTrue(controller.isUpdateOngoing());
        assertEquals(R.string.fota_interrupted, controller.getStatusTextResId());

        // As CommandHandler does on the accessory's next size request.
        connection.setConnected(true);
        controller.restartFailedUpgrade();
        fetcher.getFirmwareSize();
        assertFalse(controller.isUpdateInterrupted());
        assertEquals(R.string.fota_downloading, controller.getStatusTextResId());
        assertEquals(0.0f, controller.getProgressRatio(), 0.0f);
    }

    @Test
    public void abortAndResetEndTheUpgrade() {
        controller.startUpgrade();
        controller.abortUpgrade();
        assertFalse(controller.isUpdateOngoing());
        assertEquals(0, activeNotifications());

        controller.startUpgrade();
        controller.reset();
        assertFalse(controller.isUpdateOngoing());
        assertEquals(0, activeNotifications());
    }
}
