/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
 * lacks. It keeps the contacts a run inserts, in memory, and answers
 * ContactsContract.PhoneLookup.CONTENT_FILTER_URI/<number> (numbers compared as the phone does,
 * with PhoneNumberUtils.compare) and Contacts.CONTENT_URI/<id>.
 * Register in a test with Robolectric.setupContentProvider(ContactsStandinProvider.class,
 * ContactsContract.AUTHORITY).
 */
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contacts with one number each: _id, display_name, number.
 */
public class ContactsStandinProvider extends ContentProvider {

    private static final String PHONE_LOOKUP_PATH = "phone_lookup";
    private static final String CONTACTS_PATH = "contacts";

    private static final String[] COLUMNS = {
            PhoneLookup._ID,
            PhoneLookup.DISPLAY_NAME,
            PhoneLookup.NUMBER
    };

    private final List<Object[]> contacts = new ArrayList<Object[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Adds a contact with one number.
     *
     * @return the contact's URI (Contacts.CONTENT_URI/<id>)
     */
    public Uri addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(PhoneLookup.DISPLAY_NAME, name);
        values.put(PhoneLookup.NUMBER, number);
        return insert(Contacts.CONTENT_URI, values);
    }

    /**
     * Adds a contact from the values of COLUMNS' names (display_name, number), whatever the URI.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = contacts.size() + 1;
        contacts.add(new Object[] {
                id,
                values.getAsString(PhoneLookup.DISPLAY_NAME),
                values.getAsString(PhoneLookup.NUMBER)
        });
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(contactUri, null);
        return contactUri;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Selection, selectionArgs and sortOrder are ignored in this stub, unlike the real
        // contacts provider, which applies them; matching rows come back in insertion order.
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2) {
            return null;
        }
        String key = segments.get(1);
        boolean byNumber;
        if (PHONE_LOOKUP_PATH.equals(segments.get(0))) {
            byNumber = true;
        } else if (CONTACTS_PATH.equals(segments.get(0))) {
            byNumber = false;
        } else {
            return null;
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] contact : contacts) {
            boolean matches = byNumber
                    ? PhoneNumberUtils.compare((String) contact[2], key)
                    : String.valueOf(contact[0]).equals(key);
            if (matches) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int index = Arrays.asList(COLUMNS).indexOf(columns[i]);
                    row[i] = index >= 0 ? contact[index] : null;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, unlike the real contacts provider, which gives MIME types for
        // its URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The real contacts provider deletes contacts; this stub always throws.
        throw new UnsupportedOperationException("Not kept by this stand-in: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Likewise always throws, where the real provider updates contact rows.
        throw new UnsupportedOperationException("Not kept by this stand-in: " + uri);
    }
}
