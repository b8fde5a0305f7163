/*
 * Builds a debug settings screen wired to the application's engine: a resettable disconnect
 * counter, a connect/disconnect toggle, a firmware upgrade trigger and items that send fixed
 * commands through the engine's command sender. A self-reposting handler task refreshes the
 * toggle's title and summary once a second while statusUpdateEnabled is true. onCreate starts that
 * loop and onDestroy clears the flag. The title that updateUI writes is also what the toggle's
 * click listener reads to decide whether to connect or disconnect.
 */
package com.sonyericsson.j2.preferences;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.EnterDfuMode;
import com.sonyericsson.j2.commands.FirmwareConfigZeroRequest;
import com.sonyericsson.j2.connection.BluetoothConnectionController;
import com.sonyericsson.j2.connection.ConnectionController;

/**
 * Preferences, that are hidden by default, should be available only to developers for debugging and
 * testing reasons.
 * @see FirmwarePreferences#onKeyUp
 */
public class DebugPreferences extends PreferenceActivity {

    /**
     * The handler is created on the thread that builds the activity, so the posted status
     * refreshes run on that UI thread.
     */
    private Handler handler = new Handler();
    private Preference connectPref;
    /**
     * Gates the update loop. Each tick checks the flag before refreshing and reposting, so
     * clearing it stops the loop at the next tick.
     */
    boolean statusUpdateEnabled;

    protected void onDestroy() {
        // A tick that is already queued still runs once, but it sees false and neither updates nor
        // reposts.
        statusUpdateEnabled = false;
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        Aha ahaApp;

        final Context context = this;

        super.onCreate(savedInstanceState);

        PreferenceManager.setDefaultValues(context, R.xml.debug_preferences, false);

        addPreferencesFromResource(R.xml.debug_preferences);

        ahaApp = (Aha) this.getApplicationContext();
        // This cast requires the engine's controller to be the Bluetooth implementation; any other
        // type throws ClassCastException here.
        final BluetoothConnectionController controller =
                (BluetoothConnectionController) ahaApp.getAhaEngine().getConnectionController();

        final Preference disconnectionCountPref = findPreference("debugDisconnectionsCount");
        // The summary shows the count read at this moment. It is refreshed only after a reset tap,
        // not by the one-second loop.
        disconnectionCountPref.setSummary(controller.getDisconnectCount() + " (tap to reset)");
        disconnectionCountPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                controller.resetDisconnectCount();
                disconnectionCountPref.setSummary(
                        controller.getDisconnectCount() + " (tap to reset)");
                return true;
            }
        });

        connectPref = findPreference("debugConnect");
        connectPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // The title doubles as state. updateUI sets "Connect" only when the controller is
                // neither connected nor connecting, so a tap while connecting closes the
                // connection.
                if (connectPref.getTitle().toString().compareTo("Connect") == 0) {
                    connect();
                } else {
                    disconnect();
                }
                return true;
            }
        });

        Preference fotaReboot = findPreference("debugFotaReboot");
        fotaReboot.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                AhaEngine ahaEngine = ((Aha) getApplicationContext()).getAhaEngine();
                ahaEngine.getFotaController().startUpgrade();
                return true;
            }
        });

        Preference enterDfuModePref = findPreference("enterDfuModePref");

        enterDfuModePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                AhaEngine ahaEngine = ((Aha) getApplication()).getAhaEngine();
                AhaCommandSender ahaCommandSender = ahaEngine.getCommandSender();
                EnterDfuMode enterDfuMode = new EnterDfuMode();

                ahaCommandSender.sendCommand(enterDfuMode);

                return true;
            }
        });

        // Each command object is built once here, and that same instance is sent on every tap of
        // its item.
        addCommandPreference("Zero accessory app revision", new FirmwareConfigZeroRequest(1));
        addCommandPreference("Zero accessory font revision", new FirmwareConfigZeroRequest(2));

        // Fills the title and summary right away, because the first scheduled refresh comes only
        // one second later.
        updateUI();

        statusUpdateEnabled = true;
        scheduleStatusUpdate();
    }

    private void addCommandPreference(String title, final Command command) {
        Preference commandPref = new Preference(this);
        commandPref.setTitle(title);
        commandPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                AhaEngine ahaEngine = ((Aha) getApplication()).getAhaEngine();
                AhaCommandSender ahaCommandSender = ahaEngine.getCommandSender();

                ahaCommandSender.sendCommand(command);

                return true;
            }
        });
        // Appended after the items loaded from XML, so these command items appear at the end of
        // the screen.
        getPreferenceScreen().addPreference(commandPref);
    }

    private void scheduleStatusUpdate() {
        // Schedules one refresh 1000 ms ahead. The task reschedules itself only while the flag is
        // set, which gives one refresh per second.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (statusUpdateEnabled) {
                    updateUI();
                    scheduleStatusUpdate();
                }
            }
        }, 1000);
    }

    protected void updateUI() {
        AhaEngine ahaEngine;
        ConnectionController connController;

        ahaEngine = ((Aha) getApplication()).getAhaEngine();

        connController = ahaEngine.getConnectionController();

        boolean isConnected = connController.isConnected();
        boolean isConnecting = connController.isConnecting();

        // When the controller reports both connected and connecting, connected wins.
        if (isConnected) {
            connectPref.setSummary("Connected");
        } else if (isConnecting) {
            connectPref.setSummary("Connecting...");
        } else {
            connectPref.setSummary("Disconnected");
        }

        if (isConnected || isConnecting) {
            connectPref.setTitle("Disconnect");
        } else {
            connectPref.setTitle("Connect");
        }
    }

    private void connect() {
        AhaEngine ahaEngine;
        ConnectionController connControl;

        ahaEngine = ((Aha) getApplication()).getAhaEngine();
        connControl = ahaEngine.getConnectionController();
        connControl.reconnect();
    }

    private void disconnect() {
        AhaEngine ahaEngine;
        ConnectionController connControl;

        ahaEngine = ((Aha) getApplication()).getAhaEngine();
        connControl = ahaEngine.getConnectionController();
        connControl.closeConnection();
    }
}
