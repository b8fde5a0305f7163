package com.sonyericsson.j2.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

/**
 * Base preference activity that enables the action bar 'up' navigation on API 11 and higher.
 */
public class BasePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if ( isActionBarNavigationEnabled() ) {
            enableActionBar();
        }
    }

    /**
     * Allow activity that use ActionBar to control if it should use it as 'up' navigation.
     *
     * @return true if {@link android.app.ActionBar#setDisplayHomeAsUpEnabled(boolean)} should be invoked
     */
    protected boolean isActionBarNavigationEnabled() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableActionBar() {
        // The action bar exists from Honeycomb on; on older releases this does nothing even if
        // navigation is enabled.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            getActionBar().setDisplayHomeAsUpEnabled( true );
        }
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item ) {
        boolean ret = false;
        final int id = item.getItemId();
        switch ( id ) {
            case android.R.id.home:
                // Home is consumed even when navigation is disabled, so it never reaches the
                // superclass.
                if ( isActionBarNavigationEnabled() ) {
                    finish();
                }
                ret = true;
            // The home case falls through into default, which just breaks.
            default:
                break;
        }
        // Items not handled here go to the superclass.
        return ret ? ret : super.onOptionsItemSelected( item );
    }

}
