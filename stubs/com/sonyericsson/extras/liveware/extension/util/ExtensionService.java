/*
 * Stand-in for the extension utility library (outside code that no registry serves): the service
 * of an extension. It registers the extension with the host app (rows in the host app's
 * registration provider, columns as the host side reads them) and passes the host's control
 * intents on to the ControlExtension it creates for that host.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;

/**
 * The base of an extension's service. The host app starts it with its intents; the extra
 * "aha_package_name" names the host app, which the control for that host sends back to.
 */
public abstract class ExtensionService extends Service {

    private final String mExtensionKey;

    /** The running controls, by host app package name. */
    private final HashMap<String, ControlExtension> mControls =
            new HashMap<String, ControlExtension>();

    /** Whether the host last reported an accessory as connected. */
    private boolean mConnected = false;

    /**
     * Create the service.
     *
     * @param extensionKey The extension key; intents for other keys are ignored.
     */
    public ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    /**
     * Called when registering with the host app has been tried.
     *
     * @param result True if the extension was registered.
     */
    public void onRegisterResult(boolean result) {
    }

    /**
     * @return The information the extension is registered with.
     */
    protected abstract RegistrationInformation getRegistrationInformation();

    /**
     * @return True if the service is to keep running while an accessory is connected, even when
     *         no control is running.
     */
    protected abstract boolean keepRunningWhenConnected();

    /**
     * Create the control for a host app.
     *
     * @param hostAppPackageName The package name of the host app.
     * @return The control.
     */
    public abstract ControlExtension createControlExtension(String hostAppPackageName);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String key = intent.getStringExtra("extension_key");
            if (key != null && !key.equals(mExtensionKey)) {
                Dbg.d("Ignored intent for extension key " + key);
            } else {
                handleIntent(intent);
            }
        }
        if (mControls.isEmpty() && !(mConnected && keepRunningWhenConnected())) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ControlExtension control : mControls.values()) {
            control.onDestroy();
        }
        mControls.clear();
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String hostAppPackageName = intent.getStringExtra("aha_package_name");
        Dbg.d("ExtensionService: " + action + " from " + hostAppPackageName);
        if ("com.sonyericsson.extras.liveware.aef.registration.ACCESSORY_CONNECTION"
                .equals(action)) {
            mConnected = intent.getIntExtra("connnection_status", 0) == 1;
            if (mConnected) {
                onRegisterResult(register());
            }
            return;
        }
        if (hostAppPackageName == null) {
            Dbg.w("No host app package name, ignoring " + action);
            return;
        }
        ControlExtension control = mControls.get(hostAppPackageName);
        if ("com.sonyericsson.extras.aef.control.START".equals(action)) {
            if (control == null) {
                control = createControlExtension(hostAppPackageName);
                mControls.put(hostAppPackageName, control);
            }
            control.onStart();
        } else if (control == null) {
            Dbg.w("No control for " + hostAppPackageName + ", ignoring " + action);
        } else if ("com.sonyericsson.extras.aef.control.RESUME".equals(action)) {
            control.onResume();
        } else if ("com.sonyericsson.extras.aef.control.PAUSE".equals(action)) {
            control.onPause();
        } else if ("com.sonyericsson.extras.aef.control.STOP".equals(action)) {
            control.onStop();
            control.onDestroy();
            mControls.remove(hostAppPackageName);
        } else if ("com.sonyericsson.extras.aef.control.KEY_EVENT".equals(action)) {
            control.onKey(intent.getIntExtra("event_type", 0), intent.getIntExtra("key_code", 0),
                    intent.getLongExtra("timestamp", 0));
        } else if ("com.sonyericsson.extras.aef.control.TOUCH_EVENT".equals(action)) {
            control.onTouch(new ControlTouchEvent(intent.getIntExtra("action", 0),
                    intent.getLongExtra("timestamp", 0), intent.getIntExtra("x_pos", 0),
                    intent.getIntExtra("y_pos", 0)));
        } else {
            Dbg.d("Unhandled action " + action);
        }
    }

    /**
     * Write the extension's row into the host app's extension table, and an API registration row
     * for each host app that offers the API versions the extension needs and, when it needs the
     * control API, a display of a supported size. The extension is known by the package of its
     * service.
     *
     * @return True if the extension's row was written.
     */
    private boolean register() {
        RegistrationInformation info = getRegistrationInformation();
        ContentResolver resolver = getContentResolver();
        String packageName = getClass().getPackage().getName();

        ContentValues values = info.getExtensionRegistrationConfiguration();
        values.put("packageName", packageName);
        values.put("notificationApiVersion", info.getRequiredNotificationApiVersion());
        long extensionId = upsert(resolver, Registration.Extension.URI, values,
                "packageName = ?", new String[] {packageName});
        if (extensionId < 0) {
            Dbg.w("Could not register extension " + packageName);
            return false;
        }

        Cursor hosts = resolver.query(Registration.HostApp.URI, null, null, null, null);
        if (hosts != null) {
            try {
                while (hosts.moveToNext()) {
                    String hostAppPackageName =
                            hosts.getString(hosts.getColumnIndex("packageName"));
                    if (isHostAppSupported(resolver, info, hosts)) {
                        ContentValues api = new ContentValues();
                        api.put("extensionId", extensionId);
                        api.put("hostAppPackageName", hostAppPackageName);
                        api.put("widgetApiVersion", info.getRequiredWidgetApiVersion());
                        api.put("controlApiVersion", info.getRequiredControlApiVersion());
                        api.put("sensorApiVersion", info.getRequiredSensorApiVersion());
                        upsert(resolver, Registration.ApiRegistration.URI, api,
                                "extensionId = ? AND hostAppPackageName = ?", new String[] {
                                        String.valueOf(extensionId), hostAppPackageName
                                });
                    } else {
                        Dbg.d("Host app " + hostAppPackageName + " not supported");
                    }
                }
            } finally {
                hosts.close();
            }
        }
        return true;
    }

    /**
     * @param host The host app's row.
     * @return True if the host app offers the API versions the extension needs, and, when the
     *         control API is needed, one of its devices has a display of a supported size.
     */
    private boolean isHostAppSupported(ContentResolver resolver, RegistrationInformation info,
            Cursor host) {
        if (host.getInt(host.getColumnIndex("controlApiVersion")) < info.getRequiredControlApiVersion()
                || host.getInt(host.getColumnIndex("notificationApiVersion"))
                        < info.getRequiredNotificationApiVersion()
                || host.getInt(host.getColumnIndex("widgetApiVersion"))
                        < info.getRequiredWidgetApiVersion()
                || host.getInt(host.getColumnIndex("sensorApiVersion"))
                        < info.getRequiredSensorApiVersion()) {
            return false;
        }
        if (info.getRequiredControlApiVersion() == 0) {
            return true;
        }
        boolean supported = false;
        String hostAppId = String.valueOf(host.getLong(host.getColumnIndex("_id")));
        Cursor devices = resolver.query(Registration.Device.URI, null, "hostAppId = ?",
                new String[] {hostAppId}, null);
        if (devices != null) {
            try {
                while (!supported && devices.moveToNext()) {
                    String deviceId = String.valueOf(
                            devices.getLong(devices.getColumnIndex("_id")));
                    Cursor displays = resolver.query(Registration.Display.URI, null,
                            "deviceId = ?", new String[] {deviceId}, null);
                    if (displays != null) {
                        try {
                            while (!supported && displays.moveToNext()) {
                                supported = info.isDisplaySizeSupported(
                                        displays.getInt(displays.getColumnIndex("width")),
                                        displays.getInt(displays.getColumnIndex("height")));
                            }
                        } finally {
                            displays.close();
                        }
                    }
                }
            } finally {
                devices.close();
            }
        }
        return supported;
    }

    /**
     * Update the row matching the selection, or insert one if there is none.
     *
     * @return The row's _id, or -1 if it could not be written.
     */
    private static long upsert(ContentResolver resolver, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        long id = -1;
        Cursor c = resolver.query(uri, new String[] {"_id"}, selection, selectionArgs, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        if (id >= 0) {
            resolver.update(uri, values, "_id = ?", new String[] {String.valueOf(id)});
        } else {
            Uri inserted = resolver.insert(uri, values);
            if (inserted != null) {
                id = ContentUris.parseId(inserted);
            }
        }
        return id;
    }
}
