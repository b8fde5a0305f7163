/*
 * Hosts a single managed alert dialog that offers to update the com.sonyericsson.extras.liveware
 * package through a market link. The dialog is requested on every resume and after a state
 * restore, and it is built by onCreateDialog. Its dismiss listener finishes the activity, so
 * closing the dialog by either button or by cancel ends the activity.
 */
package com.sonyericsson.j2.lwm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.R;

/**
 * Activity to show the LWM Upgrade dialog.
 */
public class LwmUpgradeActivity extends Activity {

    private static final int DIALOG_LWM_UPGRADE_ID = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setTitle( LwmUpgradeActivity.class.getSimpleName() );
        AhaLog.d( "onCreate" );
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void onPause() {
        AhaLog.d( "onPause" );
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        AhaLog.d( "onRestoreInstanceState" );
        // After a restore the dialog is requested again, and a managed dialog that already exists
        // for this id is reused instead of being built again.
        showDialog();
    }

    @Override
    protected void onResume() {
        AhaLog.d( "onResume" );
        showDialog();
        super.onResume();
    }

    private void showDialog() {
        showDialog( DIALOG_LWM_UPGRADE_ID );
    }

    @Override
    protected void onDestroy() {
        AhaLog.d( "onDestroy" );
        // Removes the managed dialog so it is not kept or restored along with the destroyed
        // activity.
        removeDialog( DIALOG_LWM_UPGRADE_ID );
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog d;
        switch ( id ) {
            case DIALOG_LWM_UPGRADE_ID:
                d = createUpgradeDialog();
                break;
            default:
                d = null;
                break;
        }
        return d;
    }

    public Dialog createUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getString( R.string.lwm_upgrade_title ) );
        builder.setMessage( R.string.lwm_upgrade_text );
        // Because the dialog is cancelable, the back key also dismisses it and, through the
        // dismiss listener, finishes the activity.
        builder.setCancelable( true );
        builder.setPositiveButton( R.string.popup_update, new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int id ) {
                dialog.dismiss();
                sendMarketSearchIntent( "com.sonyericsson.extras.liveware" );
            }
        } );
        builder.setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int id ) {
                dialog.dismiss();
            }
        } );
        Dialog dialog = builder.create();
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss( DialogInterface dialog ) {
                AhaLog.d( "onDismiss" );
                // Every way of closing the dialog reaches this listener, so the activity does not
                // outlive its dialog.
                finish();
            }
        } );
        return dialog;
    }

    private void sendMarketSearchIntent( String packageName ) {
        final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id="
                + packageName ) );
        // The no-history flag keeps the market screen out of the back stack once the user leaves
        // it, and the clear flag drops it when the task is reset.
        final int flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        intent.addFlags( flags );
        try {
            startActivity( intent );
            AhaLog.d( "Sent market search intent." );
        } catch ( ActivityNotFoundException e ) {
            AhaLog.d( e, "No app opens the market link." );
        }
    }

}
