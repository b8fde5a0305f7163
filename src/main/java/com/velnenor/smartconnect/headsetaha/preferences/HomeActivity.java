/*
 * Base home screen: it loads the home preference XML, turns off action-bar navigation and inflates
 * the action menu. Choosing the menu_info item calls onInfoButton, which does nothing here and is
 * left for subclasses. Any other item goes to the base class.
 */
package com.velnenor.smartconnect.headsetaha.preferences;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sonyericsson.j2.preferences.BasePreferenceActivity;
import com.velnenor.smartconnect.headsetaha.R;

public abstract class HomeActivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.home);
    }

    @Override
    protected boolean isActionBarNavigationEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The info item counts as handled even when a subclass leaves onInfoButton empty.
        if (item.getItemId() == R.id.menu_info) {
            onInfoButton();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /** To be overridden.
     */
    public void onInfoButton() {
    }
}
