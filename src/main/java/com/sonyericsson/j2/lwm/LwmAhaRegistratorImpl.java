package com.sonyericsson.j2.lwm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.StringUtil;
import com.sonyericsson.j2.config.DeviceConfig;
import com.sonyericsson.j2.config.DisplayConfig;
import com.sonyericsson.j2.config.HostAppConfig;
import com.sonyericsson.j2.config.InputConfig;
import com.sonyericsson.j2.config.KeyPadConfig;
import com.sonyericsson.j2.config.LedConfig;
import com.sonyericsson.j2.config.LwmAhaConfig;
import com.sonyericsson.j2.config.SensorConfig;
import com.sonyericsson.j2.config.SensorsConfig;

/**
 * An implementation of Liveware Manager registration. Hosts functionality for
 * insert hostapp, device, display, sensors, input and led to the LWM. In case
 * of any errors, a log is added.
 */
public class LwmAhaRegistratorImpl implements LwmAhaRegistrator {

    private final ContentResolver contentResolver;

    /**
     * Instantiates a new lwm aha registrator.
     * 
     * @param contentResolver
     *            the content resolver used when inserting values to LWM. Can
     *            not be <code>null</code>.
     */
    public LwmAhaRegistratorImpl(
            final ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public boolean registerAha(final LwmAhaConfig lwmAhaConfig) {
        // The host app's package name is the only check for an existing registration. If it
        // matches, nothing below runs, even when device, display, sensor, input or LED rows are
        // missing.
        if (isHostAppRegistered(contentResolver, lwmAhaConfig
                .getHostAppConfig().getAhaPackageName())) {
            // already registered
            return false;
        }

        // Order matters: the device row needs the host app id, and every later row needs the
        // device id. A failed host app or device step yields -1, and the registration stops there.
        int appId = insertHostApp(lwmAhaConfig.getHostAppConfig());
        if (appId == -1) {
            return false;
        }
        int deviceId = insertDeviceAppValues(appId,
                lwmAhaConfig.getDeviceConfig());
        if (deviceId == -1) {
            return false;
        }
        insertDisplayValues(deviceId, lwmAhaConfig.getDisplayConfig());
        insertSensors(deviceId, lwmAhaConfig.getSensorConfig());
        insertInputValues(deviceId, lwmAhaConfig.getInputConfig());
        insertLedValues(deviceId, lwmAhaConfig.getLedConfig());
        // True is returned even if a later insert failed, since each of those failures is only
        // logged.
        return true;
    }

    /**
     * Insert host app.
     * 
     * @param hostAppConfig
     *            the configuration
     * @return the hostapp ID
     */
    public int insertHostApp(final HostAppConfig hostAppConfig) {
        return insertHostApp(contentResolver, hostAppConfig.getVersion(),
                hostAppConfig.getAhaPackageName(),
                hostAppConfig.usesNotificationApiVersion(),
                hostAppConfig.usesWidgetApiVersion(),
                hostAppConfig.usesControlApiVersion(),
                hostAppConfig.usesSensorApiVersion(),
                hostAppConfig.getIconWidth(), hostAppConfig.getIconHeight());
    }

    /**
     * Insert device app values.
     * 
     * @param hostAppId
     *            the host app id
     * @param deviceConfig
     *            the device config
     * @return the device id.
     */
    public int insertDeviceAppValues(final int hostAppId,
            final DeviceConfig deviceConfig) {
        return insertDeviceAppValues(contentResolver, hostAppId, deviceConfig
                .getModel(), deviceConfig.getType(), deviceConfig.getSubType(),
                deviceConfig.getMarketingName(), deviceConfig.getVendor(),
                deviceConfig.getUid(), deviceConfig.getFirmwareVersion(),
                deviceConfig.getWidgetHeight(), deviceConfig.getWidgetWidth(),
                deviceConfig.hasVibrator());
    }

    /**
     * Insert display values.
     * 
     * @param deviceId
     *            the device id
     * @param displayConfig
     *            the display config
     */
    public void insertDisplayValues(final int deviceId,
            final DisplayConfig displayConfig) {
        insertDisplayValues(contentResolver, deviceId, displayConfig
                .getDisplayWidth(), displayConfig.getDisplayHeight(),
                displayConfig.getColors(), displayConfig.getRefreshRate(),
                displayConfig.getLatency(), displayConfig.hasTapTouch(),
                displayConfig.hasMotionTouch());
    }

    /**
     * Insert sensors.
     * 
     * @param deviceId
     *            the device id
     * @param sensorsConfig
     *            the list of sensors config
     */
    public void insertSensors(final int deviceId,
            final SensorsConfig sensorsConfig) {
        // Each sensor first gets or creates its type row, and that type id is then stored on the
        // sensor row.
        for (SensorConfig sensorConfig : sensorsConfig.getSensors()) {
            int sensorTypeId = insertSensorTypeValues(contentResolver,
                    sensorConfig.getType());
            insertSensorValues(contentResolver, deviceId, sensorTypeId,
                    sensorConfig.getSensorId(), sensorConfig
                            .getResolution(), sensorConfig.getMinimumDelay(),
                    sensorConfig.getMaxRange(),
                    sensorConfig.supportsInterruptMode() ? 1 : 0, sensorConfig
                            .getName());
        }
    }

    /**
     * Insert input values.
     * 
     * @param deviceId
     *            the device id
     * @param inputConfig
     *            the input config
     */
    public void insertInputValues(final int deviceId,
            final InputConfig inputConfig) {
        // One input row is written per key. Its key pad type row is shared across devices by type
        // name.
        for (KeyPadConfig keyConfig : inputConfig.getKeys()) {
            int keyPadId = insertKeyPadValues(contentResolver, keyConfig
                    .getType());
            insertInputValues(contentResolver, deviceId, keyPadId, keyConfig
                    .isEnabled());
        }
    }

    /**
     * Insert led values.
     * 
     * @param deviceId
     *            the device id
     * @param ledConfig
     *            the led config
     */
    public void insertLedValues(final int deviceId,
            final LedConfig ledConfig) {
        insertLedValues(contentResolver, deviceId, ledConfig.getColors());
    }

    /**
     * Checks whether a host application already is registered or not. It is
     * checked by its package name.
     * 
     * @param contentResolver
     *            the content resolver to use.
     * @param ahaPkgName
     *            the Aha package name.
     * @return <code>true</code> if it already is registered, <code>false</code>
     *         otherwise.
     */
    public static boolean isHostAppRegistered(
            final ContentResolver contentResolver, final String ahaPkgName) {
        Cursor c = null;
        try {
            // The package name is pasted into the SQL text between single quotes, so a name
            // containing a quote changes the query.
            final String selection = StringUtil.format("%s = '%s'",
                    "packageName", ahaPkgName);
            c = contentResolver.query(Registration.HostApp.URI, null, selection, null, null);
            // Exactly one matching row counts as registered. Zero rows or several rows both report
            // false.
            if (c != null && c.getCount() == 1) {
                return true;
            }
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Inserts or gets id for host application.
     * 
     * @param contentResolver
     *            the content resolver to use.
     * @param version
     *            the host application version.
     * @param packageName
     *            the host application package name.
     * @param usesNotificationApiVersion
     *            max API version host supports for lwm notifications
     * @param usesWidgetApiVersion
     *            max API version host supports for lwm widgets
     * @param usesControlApiVersion
     *            max API version host supports for lwm controls
     * @param usesSensorApiVersion
     *            max API version host supports for lwm sensors
     * @param iconWidth
     *            width of Host application icon in LWM
     * @param iconHeight
     *            height of Host application icon in LWM
     * @return the id of the inserted row, -1 if the insert failed.
     */
    public static int insertHostApp(final ContentResolver contentResolver,
            final String version, final String packageName,
            final int usesNotificationApiVersion,
            final int usesWidgetApiVersion, final int usesControlApiVersion,
            final int usesSensorApiVersion, final int iconWidth,
            final int iconHeight) {

        Cursor c = null;
        // The method returns -1 if the query, insert or re-query fails, or if the re-query finds
        // no row.
        int id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("version", version);
            values.put("packageName", packageName);
            values.put("notificationApiVersion",
                    usesNotificationApiVersion);
            values.put("widgetApiVersion", usesWidgetApiVersion);
            values.put("controlApiVersion", usesControlApiVersion);
            values.put("sensorApiVersion", usesSensorApiVersion);
            // Icon width and height are not put into the values, so they never reach the table.
            String selection = StringUtil.format("%s = '%s'",
                    "packageName", packageName);
            try {
                c = contentResolver.query(Registration.HostApp.URI, null, selection, null,
                        null);

                // Cursor c is not null-checked, so a null result throws and ends up in the outer
                // catch as -1.
                if (c.getCount() > 0) {
                    AhaLog.d("Skipped inserting host app, already exists.");
                    c.moveToFirst();
                    id = c.getInt(c.getColumnIndex("_id"));
                } else {
                    Uri res = contentResolver.insert(Registration.HostApp.URI, values);
                    // The inserted row is read back through its returned Uri to get its _id. The
                    // cursor from the first query is closed before it is replaced.
                    c.close();
                    c = contentResolver.query(res, null, null, null, null);
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        id = c.getInt(c.getColumnIndex("_id"));
                    }
                    AhaLog.d("Inserted host app %s with id %d.", packageName,
                            id);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            AhaLog.d(e, "Failed inserting LWM host app values.");
        }
        return id;
    }

    /**
     * Inserts or gets id for device application.
     * 
     * @param contentResolver
     *            the content resolver to use.
     * @param appId
     *            the host application id.
     * @param model
     *            the accessory model.
     * @param type
     *            the accessory type, that is AHA for an AEA.
     * @param subtype
     *            the accessory sub type/extension.
     * @param marketingName
     *            The accessory marketing name.
     * @param vendor
     *            The vendor...
     * @param uid
     *            Arbitrary unique string used to distinguish different device
     *            uid's.
     * @param firmwareVersion
     *            Accessory device firmware
     * @param widgetImageHeight
     *            height of widget image ( ~rows)
     * @param widgetImageWidth
     *            width of widget image (~ columns)
     * @param vibrator
     *            true if device has vibrator.
     * @return the id of the inserted row, -1 if the insert failed.
     */
    public static int insertDeviceAppValues(
            final ContentResolver contentResolver, final int appId,
            final String model, final String type, final String subtype,
            final String marketingName, final String vendor, final String uid,
            final String firmwareVersion, final int widgetImageHeight,
            final int widgetImageWidth, final boolean vibrator) {
        Cursor c = null;
        try {
            // The existing-row lookup matches host app, model, type, marketing name and vendor. A
            // change in uid, firmware or widget size therefore reuses the old row without updating
            // it.
            int id = -1;
            try {
                ContentValues values = new ContentValues();
                values.put("firmwareVersion", firmwareVersion);
                values.put("hostAppId", appId);
                values.put("marketingName", marketingName);
                values.put("model", model);
                values.put("subType", subtype);
                values.put("type", type);
                values.put("uid", uid);
                values.put("vendor", vendor);
                values.put("vibrator", vibrator ? 1 : 0);
                values.put("widgetImageHeight", widgetImageHeight);
                // This column key is spelled "widgetImageWidtht", and that exact string is what
                // gets stored.
                values.put("widgetImageWidtht", widgetImageWidth);
                // See if it is already in db.
                String selection = StringUtil.format(
                        "%s = %d AND %s = '%s' AND %s = '%s' AND %s = '%s'"
                                + " AND %s = '%s'", "hostAppId", appId,
                        "model", model, "type", type,
                        "marketingName", marketingName, "vendor",
                        vendor);
                c = contentResolver.query(Registration.Device.URI, null, selection, null,
                        null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    id = c.getInt(c.getColumnIndex("_id"));
                }
                // Because -1 means not found, a row whose _id is really -1 would be inserted
                // again.
                if (id == -1) {
                    // Not in db, insert it.
                    Uri res = contentResolver.insert(Registration.Device.URI, values);
                    c.close();
                    c = contentResolver.query(res, null, null, null, null);
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        id = c.getInt(c.getColumnIndex("_id"));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return id;
        } catch (Exception e) {
            AhaLog.d(e, "Failed inserting LWM device app values.");
        }
        return -1;
    }

    /**
     * Inserts or gets id for display value entry.
     * 
     * @param contentResolver
     *            the content resolver to use.
     * @param deviceId
     *            the device id.
     * @param displayWidth
     *            the display width in pixels.
     * @param displayHeight
     *            the display height in pixels.
     * @param displayColorFormat
     *            the display color format.
     * @param displayRefreshRate
     *            the refresh rate.
     * @param displayLatency
     *            the display latency
     * @param supportsTapTouchInput
     *            <code>true</code> in case the device supports tap touch,
     *            otherwise <code>false</code>.
     * @param supportsMotionTouchInput
     *            <code>true</code> in case the device supports motion touch
     *            input, otherwise <code>false</code>.
     * @return the id of the inserted row, -1 if the insert failed.
     */
    public static int insertDisplayValues(
            final ContentResolver contentResolver, final int deviceId,
            final int displayWidth, final int displayHeight,
            final int displayColorFormat, final int displayRefreshRate,
            final int displayLatency, final boolean supportsTapTouchInput,
            final boolean supportsMotionTouchInput) {
        Cursor c = null;
        try {
            int id = -1;
            try {
                ContentValues values = new ContentValues();
                values.put("deviceId", deviceId);
                values.put("width", displayWidth);
                values.put("height", displayHeight);
                values.put("colors", displayColorFormat);
                values.put("refreshRate", displayRefreshRate);
                values.put("latency", displayLatency);
                // The booleans go into the values as ContentValues booleans, not as the 1/0 ints
                // used elsewhere.
                values.put("tapTouch", supportsTapTouchInput);
                values.put("motionTouch", supportsMotionTouchInput);
                // At most one display row is kept per device. An existing row is returned as it
                // is, even if the new dimensions differ.
                String selection = StringUtil.format("%s = %d",
                        "deviceId", deviceId);
                c = contentResolver.query(Registration.Display.URI, null, selection, null,
                        null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    id = c.getInt(c.getColumnIndex("_id"));
                }
                if (id == -1) {
                    // Not in db, insert it.
                    Uri res = contentResolver.insert(Registration.Display.URI, values);
                    c.close();
                    c = contentResolver.query(res, null, null, null, null);
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        id = c.getInt(c.getColumnIndex("_id"));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return id;
        } catch (Exception e) {
            AhaLog.d(e, "Failed inserting LWM display values.");
        }
        return -1;
    }

    /**
     * Inserts or gets id for sensor type entry.
     * 
     * @param contentResolver
     *            the content resolver to use.
     * @param sensorType
     *            the type of sensor.
     * @return the id of the inserted row, -1 if the insert failed.
     */
    public static int insertSensorTypeValues(
            final ContentResolver contentResolver, final String sensorType) {
        Cursor c = null;
        try {
            int id = -1;
            try {
                ContentValues values = new ContentValues();
                values.put("type", sensorType);
                // Sensor type rows are shared across devices and keyed only by the type string.
                String selection = StringUtil.format("%s = '%s'",
                        "type", sensorType);
                c = contentResolver
                        .query(Registration.SensorType.URI, null, selection, null, null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    id = c.getInt(c.getColumnIndex("_id"));
                } else {
                    Uri res = contentResolver.insert(Registration.SensorType.URI, values);
                    c.close();
                    c = contentResolver.query(res, null, null, null, null);
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        id = c.getInt(c.getColumnIndex("_id"));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return id;
        } catch (Exception e) {
            AhaLog.d(e, "Failed inserting LWM sensor values.");
        }
        return -1;
    }

    /**
     * Inserts a sensor entry unless an identical one already exists.
     * 
     * @param contentResolver
     *            the content resolver to use.
     * @param deviceId
     *            the device id.
     * @param sensorTypeId
     *            the sensor_type table id.
     * @param id
     *            the sensor unique id.
     * @param resolution
     *            the sensor minimal reading value.
     * @param minimumDelay
     *            the minimal delay.
     * @param maximumRange
     *            the maximum range.
     * @param sensorInterrupt
     *            1 if sensor supports interrupt, otherwise 0.
     * @param name
     *            the name.
     * @return the id of the existing row, 1 if a new row was inserted, -1 if
     *         the insert failed.
     */
    public static int insertSensorValues(
            final ContentResolver contentResolver, final int deviceId,
            final int sensorTypeId, final int id, final int resolution,
            final int minimumDelay, final int maximumRange,
            final int sensorInterrupt, final String name) {
        Cursor c = null;
        try {
            int res = -1;
            try {
                ContentValues values = new ContentValues();
                values.put("deviceId", deviceId);
                values.put("sensorTypeId", sensorTypeId);
                values.put("sensorId", id);
                values.put("resolution", resolution);
                values.put("minimumDelay", minimumDelay);
                values.put("maximumRange", maximumRange);
                values.put("sensorInterrupt", sensorInterrupt);
                values.put("name", name);

                // All eight columns must match for the row to count as an existing duplicate. A
                // change in any one of them adds a new row, and older rows for the same sensor id
                // are kept.
                String selection = StringUtil
                        .format(
                                "%s = %d AND %s = %d AND %s = %d AND %s = %d"
                                        + " AND %s = %d AND %s = %d AND %s = %d"
                                        + " AND %s = '%s'",
                                "deviceId", deviceId,
                                "sensorTypeId", sensorTypeId,
                                "sensorId", id, "resolution",
                                resolution, "minimumDelay", minimumDelay,
                                "maximumRange", maximumRange,
                                "sensorInterrupt", sensorInterrupt,
                                "name", name);

                c = contentResolver
                        .query(Registration.Sensor.URI, null, selection, null, null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    res = c.getInt(c.getColumnIndex("_id"));
                }
                if (res == -1) {
                    // Not in db, insert it.
                    contentResolver.insert(Registration.Sensor.URI, values);
                    // On insert this returns 1, not the new row's id, so callers cannot use the
                    // result as a key. A found row returns its real _id.
                    res = 1;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return res;
        } catch (Exception e) {
            AhaLog.d(e, "Failed inserting LWM sensor values.");
        }
        return -1;
    }

    /**
     * Inserts or gets id for key pad entry.
     * 
     * @param contentResolver
     *            the content resolver to use.
     * @param keyPadType
     *            the type of key.
     * @return the id of the inserted row, -1 if the insert failed.
     */
    public static int insertKeyPadValues(
            final ContentResolver contentResolver, final String keyPadType) {
        Cursor c = null;
        try {
            int id = -1;
            try {
                ContentValues values = new ContentValues();
                values.put("type", keyPadType);
                String selection = StringUtil.format("%s = '%s'",
                        "type", keyPadType);
                c = contentResolver
                        .query(Registration.KeyPad.URI, null, selection, null, null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    id = c.getInt(c.getColumnIndex("_id"));
                } else {
                    Uri res = contentResolver.insert(Registration.KeyPad.URI, values);
                    c.close();
                    c = contentResolver.query(res, null, null, null, null);
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        id = c.getInt(c.getColumnIndex("_id"));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return id;
        } catch (Exception e) {
            AhaLog.d(e, "Failed inserting LWM key pad values.");
        }
        return -1;
    }

    /**
     * Inserts or gets id for input value entry.
     * 
     * @param contentResolver
     *            the content resolver to use.
     * @param deviceId
     *            the device id.
     * @param keyPadId
     *            the key pad id.
     * @param isEnabled
     *            the enabled
     * @return the id of the inserted row, -1 if the insert failed.
     */
    public static int insertInputValues(
            final ContentResolver contentResolver, final int deviceId,
            final int keyPadId, final boolean isEnabled) {
        Cursor c = null;
        try {
            int id = -1;
            try {
                ContentValues values = new ContentValues();
                values.put("deviceId", deviceId);
                values.put("keyPadId", keyPadId);
                values.put("enabled", isEnabled);
                // Input rows are unique per pair of device and key pad. A changed enabled flag on
                // an existing row is not written back.
                String selection = StringUtil.format("%s = %d AND %s = %d",
                        "deviceId", deviceId, "keyPadId", keyPadId);
                c = contentResolver.query(Registration.Input.URI, null, selection, null,
                        null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    id = c.getInt(c.getColumnIndex("_id"));
                } else {
                    Uri res = contentResolver.insert(Registration.Input.URI, values);
                    c.close();
                    c = contentResolver.query(res, null, null, null, null);
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        id = c.getInt(c.getColumnIndex("_id"));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return id;
        } catch (Exception e) {
            AhaLog.d(e, "Failed inserting LWM input values.");
        }
        return -1;
    }

    /**
     * Inserts or gets id for LED value entry.
     * 
     * @param contentResolver
     *            the content resolver to use.
     * @param deviceId
     *            the device id.
     * @param ledColors
     *            the LED colors bitmask.
     * @return the id of the inserted row, -1 if the insert failed.
     */
    public static int insertLedValues(
            final ContentResolver contentResolver, final int deviceId,
            final int ledColors) {
        Cursor c = null;
        try {
            int id = -1;
            try {
                ContentValues values = new ContentValues();
                values.put("deviceId", deviceId);
                values.put("colors", ledColors);
                String selection = StringUtil.format("%s = %d",
                        "deviceId", deviceId);
                c = contentResolver.query(Registration.Led.URI, null, selection, null,
                        null);
                // At most one LED row is kept per device, and a new color mask never replaces the
                // stored one.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    id = c.getInt(c.getColumnIndex("_id"));
                }
                if (id == -1) {
                    // Not in db, insert it.
                    Uri res = contentResolver.insert(Registration.Led.URI, values);
                    c.close();
                    c = contentResolver.query(res, null, null, null, null);
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        id = c.getInt(c.getColumnIndex("_id"));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return id;
        } catch (Exception e) {
            AhaLog.d(e, "Failed inserting LWM LED values.");
        }
        return -1;
    }

    /**
     * Set the connection status in Lwm.
     * 
     * @param contentResolver
     *            the contentResolver
     * @param connectionStatus
     *            the connectionStatus, true if connection is open, otherwise
     *            false
     * @param marketingName
     *            the marketingName of the device to get the correct entry in
     *            Lwm.
     */
    public static void setAccessoryConnectionStatus(
            final ContentResolver contentResolver,
            final boolean connectionStatus, final String marketingName) {
        try {
            ContentValues val = new ContentValues();
            StringBuilder filter = new StringBuilder();
            // The filter is built by text concatenation. A null name gives the literal text
            // 'null', and a name containing a quote breaks the SQL.
            filter.append("marketingName").append("=").append("'")
                    .append(marketingName).append("'");
            if (connectionStatus) {
                val.put("accessory_connected", 1);
            } else {
                val.put("accessory_connected", 0);
            }
            // Every device row with this marketing name is updated, across all host apps.
            contentResolver.update(Registration.Device.URI, val, filter.toString(), null);
            AhaLog.d("Set accessory connection status in Lwm. Connected: %s",
                    connectionStatus);
        } catch (RuntimeException e) {
            AhaLog.d(e, "Failed setting accessory connection status.");
        }
    }
}
