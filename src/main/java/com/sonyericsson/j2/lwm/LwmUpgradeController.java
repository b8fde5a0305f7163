package com.sonyericsson.j2.lwm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sonyericsson.j2.AhaLog;

/**
 * Class used to check LWM version and show upgrade dialog if version is not compatible.
 */
public class LwmUpgradeController {

    /**
     * Checks if at least LWM version code 30113 is installed on the device.
     *
     * @param context the context.
     * @return <code>true</code> if version code 30113 or greater is installed,
     *         otherwise <code>false</code>.
     */
    public boolean isCompatibleLwmInstalled( Context context ) {
        boolean compatible = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo( "com.sonyericsson.extras.liveware", 0 );
            AhaLog.d( "Detected LWM version: %d", pkgInfo.versionCode );
            // Versions below 30113 are incompatible; an equal version counts as compatible.
            compatible = pkgInfo.versionCode >= 30113;
        } catch ( PackageManager.NameNotFoundException e ) {
            AhaLog.d( e, "Failed to check LWM version." );
        }
        return compatible;
    }

    /**
     * Starts the upgrade activity, which shows the dialog itself in onResume. The context may be
     * the application, so the activity starts in a new task.
     */
    public void showLwmUpgradeDialog( Context context ) {
        Intent showIntent = new Intent( context, LwmUpgradeActivity.class );
        showIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( showIntent );
    }
}
