/*
 * Builds the list of extensions for one host app by reading the registration content provider. For
 * each Extension row it reads the extension's fields. It then queries the ApiRegistration table
 * for the row that matches that extension id and this host package, to learn whether the widget,
 * control and sensor APIs are used. An Aea is created through the factory only when at least one
 * API is in use. A failure on one row is logged and skipped without dropping the others, and
 * timing splits are recorded along the way and dumped at the end.
 */
package com.sonyericsson.j2.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.TimingLogger;

import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.StringUtil;

import java.util.ArrayList;

/**
 * AeaProvider used for Newman
 */
public class LwmAeaProvider extends AeaProvider {
    private final ContentResolver contentResolver;
    /**
     * Kept in addition to being passed to the superclass, because getExtensions creates each Aea
     * through it.
     */
    private final AeaFactory aeaFactory;
    private final String hostAppPkgName;

    public LwmAeaProvider(AhaSettings settings, AeaFactory aeaFactory,
            ContentResolver contentResolver, Context context, String hostAppPkgName) {
        super(settings, aeaFactory, context);
        this.contentResolver = contentResolver;
        this.aeaFactory = aeaFactory;
        this.hostAppPkgName = hostAppPkgName;
    }

    /**
     * Gets all the extensions from newman. 
     * @return A list of available Aea:s.
     */
    @Override
    protected ArrayList<Aea> getExtensions() {
        TimingLogger logger = new TimingLogger("NewmanAhaGetExtensions", "getExtensions");
        Cursor cursor = null;
        ArrayList<Aea> extensions = new ArrayList<Aea>();

        try {
            cursor = contentResolver.query(Registration.Extension.URI, null, null, null, null);
            logger.addSplit("Querying for extensions.");
            
            int nExtensions = 0;
            // The loop calls moveToNext before reading, starting from the position before the
            // first row, and stops once the last row has been read; a null or empty cursor skips
            // the loop. With three rows, for example, the body reads positions 0, 1 and 2, and
            // then isLast is true.
            while (cursor != null && cursor.getCount() > 0 && !cursor.isLast()) {
                cursor.moveToNext();
                try {

                    //Get data from the Extension row:
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    // A version above zero counts as using the API; a version of 0 means the API
                    // is unused.
                    boolean useNotificationApi = cursor
                            .getInt(cursor.getColumnIndex("notificationApiVersion")) > 0;

                    String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                    String appLevelImageUri = cursor
                            .getString(cursor.getColumnIndex("extensionIconUri"));
                    String appLevelBwImageUri = cursor
                            .getString(cursor.getColumnIndex("extensionIconUriBlackWhite"));
                    String extensionKey = cursor
                            .getString(cursor.getColumnIndex("extension_key"));
                    String configurationActivity = cursor.getString(
                            cursor.getColumnIndex("configurationActivity"));
                    String configurationText = cursor.getString(
                            cursor.getColumnIndex("configurationText"));

                    String iconLargeUri = cursor.getString(
                            cursor.getColumnIndex("iconLargeUri"));

                    logger.addSplit("Extracting row data.");

                    //Grab the data from the ApiRegistration row:
                    boolean useWidgetApi = false;
                    boolean useControlApi = false;
                    boolean useSensorApi = false;

                    // Starts as this host's package, so the skip log still names a host when no
                    // registration row is found.
                    String packageManagerHostAppPkg = hostAppPkgName;
                    String query = StringUtil.format("%s = ? AND %s = ?",
                        "extensionId", "hostAppPackageName");
                    // The numeric id is bound as a string next to the host package; for id 7 the
                    // arguments are "7" and hostAppPkgName.
                    String[] queryArgs = new String[] {
                            String.valueOf(id), hostAppPkgName
                    };

                    Cursor apiCursor = contentResolver.query(Registration.ApiRegistration.URI, null, query,
                            queryArgs, null);
                    logger.addSplit("Querying for api registrations.");

                    if (apiCursor != null && apiCursor.getCount() > 0) {
                        // Only the first matching row is read, and any further rows for the same
                        // extension and host are ignored.
                        apiCursor.moveToNext();

                        useWidgetApi = apiCursor
                                .getInt(apiCursor.getColumnIndex("widgetApiVersion")) > 0;
                        useControlApi = apiCursor
                                .getInt(apiCursor.getColumnIndex("controlApiVersion")) > 0;
                        useSensorApi = apiCursor
                                .getInt(apiCursor.getColumnIndex("sensorApiVersion")) > 0;
                        packageManagerHostAppPkg = apiCursor
                                .getString(apiCursor.getColumnIndex("hostAppPackageName"));

                        AhaLog.d("Found ApiRegistration row for %s. usesWidgetApi=%b, usesControlApi=%b, usesSensorApi=%b, hostApp=%s.",
                                packageName, useWidgetApi, useControlApi, useSensorApi, packageManagerHostAppPkg);
                    }
                    if (apiCursor != null) {
                        // Closed inside the loop, right after its one row is read, so each
                        // extension's query cursor is released before the next row.
                        apiCursor.close();
                    }

                    // An extension with no API in use for this host is skipped rather than added,
                    // for example one with notification version 0 and no registration row.
                    if (useNotificationApi || useWidgetApi || useControlApi || useSensorApi) {
                        ApiUsageConfig config = new ApiUsageConfig(useNotificationApi, useWidgetApi, useControlApi, useSensorApi);
                        Aea aea = aeaFactory.createNewAea(id, name, packageName, config, appLevelImageUri,
                                appLevelBwImageUri, extensionKey, configurationActivity,
                                configurationText, iconLargeUri);
                        extensions.add(aea);
                        logger.addSplit("Creating Aea object.");
                    } else {
                        AhaLog.d("Skipped adding extension: %s, wrong hostAppPkgName: %s", name, packageManagerHostAppPkg);
                    }
                } catch (Exception pe) {
                    // nExtensions counts the rows visited so far, so the number logged is the
                    // zero-based index of the failing row.
                    AhaLog.d(pe, "Failed adding extension: %d", nExtensions);
                }
                // Incremented whether or not the row succeeded, which keeps it equal to the cursor
                // position plus one.
                nExtensions++;
            }
        } finally {
            if (cursor != null) {
                // The outer cursor is closed even when an exception escapes the per-row catch,
                // such as one from the first query.
                cursor.close();
            }
        }

        // TimingLogger writes its splits only when verbose logging is enabled for its tag.
        logger.dumpToLog();

        return extensions;
    }
}
