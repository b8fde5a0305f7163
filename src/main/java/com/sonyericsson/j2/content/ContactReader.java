package com.sonyericsson.j2.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Used to read information associated with a contact.
 */
public class ContactReader {

    /**
     * Get the display name of contact
     *
     * @param contentResolver context interface
     * @param rawContactUri uri to raw contact
     * @return display name or null if it is not found
     */
    public static String readDisplayName(final ContentResolver contentResolver,
            final String rawContactUri) {
        Uri entityUri = Uri.parse(rawContactUri);

        // Only the display name column is requested, so column 0 is that name.
        Cursor c = contentResolver.query(entityUri, new String[] {
                ContactsContract.Data.DISPLAY_NAME
        }, null, null, null);
        if (c == null) {
            return null;
        }
        // The cursor is closed even if reading fails.
        try {
            String displayName = null;
            if (c.moveToFirst()) {
                displayName = c.getString(0);
            }
            return displayName;
        } finally {
            c.close();
        }
    }

    /**
     * Get the photo of contact
     *
     * @param contentResolver context interface
     * @param rawContactUri uri to raw contact
     * @return photo or null if it is not found
     */
    public static Bitmap readContactPhoto(final ContentResolver contentResolver,
            final String rawContactUri) {
        Uri entityUri = Uri.parse(rawContactUri);

        // The stream is null when the contact has no photo.
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, entityUri);
        Bitmap b = BitmapFactory.decodeStream(input);
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                // The photo is already read; a failed close leaves nothing for the caller to do.
            }
        }

        return b;
    }
}
