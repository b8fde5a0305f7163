/*
 * Stand-in for the phone's call log provider (android.provider.CallLog.Calls, authority
 * "call_log"), which Robolectric lacks. It keeps the calls a run inserts in an in-memory SQLite
 * table with the CallLog.Calls columns that the app and the tests use (number, cached name, type,
 * date, duration) and answers queries on calls with projection, selection, selectionArgs and
 * sortOrder (default CallLog.Calls.DEFAULT_SORT_ORDER).
 * Register in a test with Robolectric.setupContentProvider(CallLogStandinProvider.class,
 * CallLog.AUTHORITY).
 */
package standin.calllog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

/**
 * The calls table: one row per call.
 */
public class CallLogStandinProvider extends ContentProvider {

    private static final String TABLE = "calls";
    private static final int CALLS = 1;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
    }

    private SQLiteOpenHelper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // No name: the database lives in memory for the run.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Calls.NUMBER + " TEXT, "
                    + Calls.TYPE + " INTEGER, "
                    + Calls.DATE + " INTEGER, "
                    + Calls.DURATION + " INTEGER, "
                    + Calls.CACHED_NAME + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // An unknown URI gives null here. The platform's call log provider throws
        // IllegalArgumentException.
        if (MATCHER.match(uri) != CALLS) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection,
                selectionArgs, null, null,
                sortOrder != null ? sortOrder : Calls.DEFAULT_SORT_ORDER);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        Uri callUri = ContentUris.withAppendedId(Calls.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(callUri, null);
        return callUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing in the app changes the call log.
        throw new UnsupportedOperationException("The call log stand-in takes no updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The platform provider deletes calls, but this stub always throws.
        throw new UnsupportedOperationException("The call log stand-in takes no deletes");
    }

    /**
     * This stub gives null, where the platform answers Calls.CONTENT_TYPE for the calls URI.
     */
    @Override
    public String getType(Uri uri) {
        // ContentProvider requires it; nothing asks the call log for a MIME type.
        return null;
    }
}
