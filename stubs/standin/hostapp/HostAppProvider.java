/*
 * Stand-in for the accessory host app's registration and notification providers (outside program,
 * not rebuilt here). One class serves both authorities, Registration.AUTHORITY and
 * Notification.AUTHORITY, from an in-memory SQLite database; the tables and columns are those that
 * this project's code reads and writes. Tests register it with
 * Robolectric.setupContentProvider(HostAppProvider.class, authority), once per authority (each
 * instance then keeps its own tables) or once with both authorities joined by ';'.
 */
package standin.hostapp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.extras.liveware.aef.registration.Registration;

public class HostAppProvider extends ContentProvider {

    /** The table URIs served; the last path segment is the table name. */
    private static final Uri[] TABLE_URIS = {
            Registration.HostApp.URI,
            Registration.Device.URI,
            Registration.Display.URI,
            Registration.KeyPad.URI,
            Registration.Input.URI,
            Registration.Led.URI,
            Registration.Extension.URI,
            Registration.ApiRegistration.URI,
            Notification.Source.URI,
            Notification.Event.URI,
    };

    /** The columns of each table, after _id, in the order of TABLE_URIS. */
    private static final String[] TABLE_COLUMNS = {
            // host_application: written by LwmAhaRegistratorImpl.insertHostApp
            "packageName TEXT, version TEXT, notificationApiVersion INTEGER,"
                    + " widgetApiVersion INTEGER, controlApiVersion INTEGER,"
                    + " sensorApiVersion INTEGER",
            // device: insertDeviceAppValues (column name as the caller spells it) and
            // setAccessoryConnectionStatus
            "hostAppId INTEGER, model TEXT, type TEXT, subType TEXT, marketingName TEXT,"
                    + " vendor TEXT, uid TEXT, firmwareVersion TEXT, widgetImageHeight INTEGER,"
                    + " widgetImageWidtht INTEGER, vibrator INTEGER, accessory_connected INTEGER",
            // display
            "deviceId INTEGER, width INTEGER, height INTEGER, colors INTEGER,"
                    + " refreshRate INTEGER, latency INTEGER, tapTouch INTEGER,"
                    + " motionTouch INTEGER",
            // keypad
            "type TEXT",
            // input
            "deviceId INTEGER, keyPadId INTEGER, enabled INTEGER",
            // led
            "deviceId INTEGER, colors INTEGER",
            // extensions: read by LwmAeaProvider
            "packageName TEXT, name TEXT, extension_key TEXT, configurationActivity TEXT,"
                    + " configurationText TEXT, extensionIconUri TEXT,"
                    + " extensionIconUriBlackWhite TEXT, iconLargeUri TEXT,"
                    + " notificationApiVersion INTEGER",
            // registration: one row per extension and host app
            "extensionId INTEGER, hostAppPackageName TEXT, widgetApiVersion INTEGER,"
                    + " controlApiVersion INTEGER, sensorApiVersion INTEGER",
            // source: read by LwmSourceProvider
            "packageName TEXT, userId TEXT, name TEXT, iconUri1 TEXT, iconUri2 TEXT,"
                    + " iconUriBlackWhite TEXT, action_1 TEXT, action_2 TEXT, action_3 TEXT,"
                    + " textToSpeech TEXT",
            // event: read by LwmEventProvider, readStatus set to 1 when marked read
            "sourceId INTEGER, title TEXT, message TEXT, publishedTime INTEGER,"
                    + " readStatus INTEGER, eventImageUri TEXT, profileImageUri TEXT,"
                    + " displayName TEXT, contactsReference TEXT",
    };

    private static final int DATABASE_VERSION = 1;

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteOpenHelper openHelper;

    /**
     * Keeps the tables in memory: they live as long as the provider instance.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, null, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (int i = 0; i < TABLE_URIS.length; i++) {
                db.execSQL("CREATE TABLE " + TABLE_URIS[i].getLastPathSegment()
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TABLE_COLUMNS[i] + ")");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Code 2i is table i, code 2i + 1 one row of it.
        for (int i = 0; i < TABLE_URIS.length; i++) {
            Uri uri = TABLE_URIS[i];
            String table = uri.getLastPathSegment();
            uriMatcher.addURI(uri.getAuthority(), table, 2 * i);
            uriMatcher.addURI(uri.getAuthority(), table + "/#", 2 * i + 1);
        }
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        Cursor cursor = openHelper.getReadableDatabase().query(table(match), projection,
                where(match, selection), whereArgs(match, uri, selectionArgs), null, null,
                sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match % 2 != 0) {
            throw new IllegalArgumentException("Cannot insert into a row: " + uri);
        }
        long id = openHelper.getWritableDatabase().insert(table(match), null, values);
        if (id == -1) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = openHelper.getWritableDatabase().update(table(match), values,
                where(match, selection), whereArgs(match, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing in the app deletes host-app rows.
        throw new UnsupportedOperationException("The host app stand-in takes no deletes");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private int match(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return match;
    }

    private static String table(int match) {
        return TABLE_URIS[match / 2].getLastPathSegment();
    }

    /**
     * A row URI limits the selection to its _id, given as the first argument.
     */
    private static String where(int match, String selection) {
        if (match % 2 == 0) {
            return selection;
        }
        if (selection == null || selection.isEmpty()) {
            return "_id = ?";
        }
        return "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
        if (match % 2 == 0) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }
}
