/*
 * Looks up notification sources in the content provider at Notification.Source.URI and turns the
 * first readable row into a Source. Both lookups build a selection string and pass it to
 * querySource. querySource walks the cursor, reads each row with createSourceFromCursorRow and
 * always closes the cursor. A row that throws while being read is logged and skipped, and null is
 * returned when no row can be read.
 */
package com.sonyericsson.j2.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sonyericsson.extras.liveware.aef.notification.Notification;
import com.sonyericsson.j2.AhaLog;

public class LwmSourceProvider extends SourceProvider {

    private final ContentResolver contentResolver;


    //Liveware Manager glue
    public LwmSourceProvider(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public Source getSourceById(int sourceId) {
        String query = "_id=" + sourceId;
        return querySource(query);
    }

    @Override
    public Source getFirstSourceByPackageName(String packageName) {
        //Note: We are querying by userId (and not package name).
        //Query first source, using the userId field as query.
        String query = "userId = " + DatabaseUtils.sqlEscapeString(String.valueOf(packageName));
        return querySource(query);

    }

    private Source querySource(String query) {
        AhaLog.d("Querying source: %s", query);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Notification.Source.URI, null, query, null, null);
            // The cursor starts before the first row, where isLast is false, so each pass moves to
            // the next row. After a failure on the last row isLast is true and the loop ends with
            // null. A null or empty cursor skips the loop.
            while (cursor != null && cursor.getCount() > 0 && !cursor.isLast()) {
                cursor.moveToNext();
                try {
                    // Returning from inside the loop still runs the finally block, so the cursor
                    // is closed on success too.
                    return createSourceFromCursorRow(cursor);
                } catch (Exception e) {
                    AhaLog.d(e, "Failed getting source: %s.", query);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private Source createSourceFromCursorRow(Cursor cursor) {
        String packageName = cursor.getString(cursor
                .getColumnIndex("packageName"));
        int sourceId = cursor.getInt(cursor.getColumnIndex("_id"));
        String name = cursor
                .getString(cursor.getColumnIndex("name"));
        String iconUri1 = cursor.getString(cursor
                .getColumnIndex("iconUri1"));
        String iconUri2 = cursor.getString(cursor
                .getColumnIndex("iconUri2"));
        String iconBlackWhiteUri = cursor.getString(cursor
                .getColumnIndex("iconUriBlackWhite"));
        String action1 = cursor.getString(cursor
                .getColumnIndex("action_1"));
        String action2 = cursor.getString(cursor
                .getColumnIndex("action_2"));
        String action3 = cursor.getString(cursor
                .getColumnIndex("action_3"));
        String ttsStartingText = cursor.getString(cursor
                .getColumnIndex("textToSpeech"));
        return new Source(sourceId, packageName, name, iconUri1, iconUri2,
                iconBlackWhiteUri, action1, action2, action3, ttsStartingText);
    }

}
