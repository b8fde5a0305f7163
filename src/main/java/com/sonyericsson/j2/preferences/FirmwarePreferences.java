/*
 * Shows the app version and host version read from the engine, along with a stored Bluetooth
 * address. It also offers an item that opens the firmware update status and an attributions item
 * that shows an HTML dialog. Volume key releases are tracked for the sequence up, down, down, up,
 * which opens the debug preferences screen.
 */
package com.sonyericsson.j2.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.KeyEvent;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.connection.PersistantAddressStorage;

/**
 * The Class FirmwarePreferences.
 * Activity for accessory info.
 */
public class FirmwarePreferences extends BasePreferenceActivity {

    /**
     * Position in the volume key sequence: 0 means nothing matched, 1 is after up, 2 is after
     * up-down, and 3 is after up-down-down.
     */
    int keyState = 0;

    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Load preferences from resources.
        addPreferencesFromResource( R.xml.firmware_preferences );

        // Get version number and set it as a summary.
        Aha aha = (Aha)getApplication();

        CharSequence version =
                aha.getAhaEngine().getAccessoryState().getAppVersion();
        // A null version is replaced by the unknown text, and the same text stands in for a
        // missing address.
        if ( version == null ) {
            version = getText( R.string.firmware_version_accessory_unknown );
        }

        findPreference( "firmwareVersionAccessoryPref" ).setSummary( version );

        findPreference( "firmwareVersionHostappPref" ).setSummary( aha.getVersion() );

        // The address summary is set once here and is not refreshed while the screen is open.
        PersistantAddressStorage addressStorage = new PersistantAddressStorage( this );
        CharSequence address = addressStorage.getAddress();
        if ( address == null ) {
            address = getText( R.string.firmware_version_accessory_unknown );
        }

        findPreference( "accessoryBluetoothAddressPref" ).setSummary( address );

        Preference customPref = findPreference( "startFotaPref" );

        customPref.setOnPreferenceClickListener( new OnPreferenceClickListener() {

            public boolean onPreferenceClick( Preference preference ) {

                AhaEngine ahaEngine = ((Aha)getApplication()).getAhaEngine();
                ahaEngine.getFotaController().showFotaStatus( FirmwarePreferences.this );
                return true;
            }
        } );

        Preference preference = new Preference( this );
        preference.setTitle( R.string.attributions_item );
        preference.setOnPreferenceClickListener( new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick( Preference preference ) {
                // Show dialog.
                showDialog( R.string.attributions_item,
                        R.string.attributions_text );
                return true;
            }
        } );
        // Appended after the items loaded from XML, so attributions is the last entry.
        getPreferenceScreen().addPreference( preference );
    }

    /**
     * Show dialog.
     * @param titleId the title id
     * @param messageId the message id
     */
    protected void showDialog( int titleId, int messageId ) {
        // Delegates to AhaDialog, which renders the message as HTML and turns links in it into
        // clickable links.
        AhaDialog.showDialog( this, titleId, messageId );
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        // Volume up, down, down, up opens the debug preferences
        if ( keyState == 0 && KeyEvent.KEYCODE_VOLUME_UP == keyCode ) {
            keyState = 1;
        } else if ( keyState == 1
                && KeyEvent.KEYCODE_VOLUME_DOWN == keyCode ) {
            keyState = 2;
        } else if ( keyState == 2
                && KeyEvent.KEYCODE_VOLUME_DOWN == keyCode ) {
            keyState = 3;
        } else if ( keyState == 3
                && KeyEvent.KEYCODE_VOLUME_UP == keyCode ) {
                startActivity( new Intent( getBaseContext(), DebugPreferences.class ) );
        } else {
            keyState = 0;
        }
        // The event is passed on to the superclass in every case, including after the debug screen
        // is launched.
        return super.onKeyUp( keyCode, event );
    }
}
