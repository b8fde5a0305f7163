/*
 * Stores a single Bluetooth address in private SharedPreferences and reads it back. getAddress
 * returns null when nothing has been saved.
 */
package com.sonyericsson.j2.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.j2.AhaLog;

public class PersistantAddressStorage {
    private final SharedPreferences settings;

    public PersistantAddressStorage(Context context) {
        // The preferences file is named after the class's fully qualified name, so renaming or
        // moving the class means stored addresses are no longer found.
        settings = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
    }

    public void setAddress(String address) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("address", address);
        // commit writes synchronously before the address is logged.
        editor.commit();
        AhaLog.d("Saved BT address " + address);
    }

    public String getAddress() {
        return settings.getString("address", null);
    }
}
