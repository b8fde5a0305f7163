package com.velnenor.smartconnect.headsetaha.tracinfo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * ContactInfoProvider is a convenient class to look up the name of a
 * contact from a phone number.
 */
public class ContactInfoProvider {

    private Context mContext;

    public ContactInfoProvider(Context context) {
        mContext = context;
    }

    /**
     * Get the contact's name with the incoming phone number
     *
     * @param phoneNumber,              phone number of incoming call
     * @return String                   name of the caller
     */
    public String getContactName(String phoneNumber) {
        String name = "";
        // Null or empty numbers skip the lookup and yield "", so this method never returns null.
        if (phoneNumber != null && phoneNumber.length() != 0) {
            name = lookupName(phoneNumber);

            // A lookup that only echoes the number back, e.g. "+1 (555) 010-0199" against
            // "15550100199", has the same digits and counts as no name, so callers get "" rather
            // than the raw number.
            if (removeNonDigits(name).equals(removeNonDigits(phoneNumber))) {
                name = "";
            }
        }
        return name;
    }

    private String removeNonDigits(String orig) {
        // Keeps only ASCII digits; a name with no digits becomes "" and so never matches a
        // non-empty number's digits.
        return orig.replaceAll("[^0-9]*", "");
    }

    /**
     * Returns the display name of the first matching contact, or "" when there is no match or the
     * name column is null.
     */
    protected String lookupName(String phoneNumber) {
        String name = "";
        Cursor c = null;
        try {
            // The number is URI-encoded so characters such as '+' or '#' stay part of one path
            // segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            String[] projection = new String[] {
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.TYPE,
                    ContactsContract.PhoneLookup.LABEL
            };
            c = mContext.getContentResolver().query(uri, projection, null, null, null);
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                if (name == null) {
                    name = "";
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return name;
    }
}
