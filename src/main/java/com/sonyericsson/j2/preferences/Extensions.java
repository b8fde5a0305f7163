/*
 * Shows one category of extensions: prelisted extensions that are not yet installed, offered for
 * download, followed by the installed extensions reported by the engine's provider.
 * reloadExtensions rebuilds the list on every resume and whenever the provider signals a sync. The
 * sync is posted to a handler created in onCreate, so the rebuild runs on that handler's thread. A
 * download item sends either a details broadcast to the liveware package or opens a plain URL,
 * depending on whether a store package is installed, and an installed item opens that extension's
 * settings activity. Protected hook methods let subclasses filter, disable or link items.
 */
package com.sonyericsson.j2.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.view.KeyEvent;
import android.view.View;

import com.sonyericsson.j2.AeaListObserver;
import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaEngine;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.R;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Extensions tab, displaying installed extensions and extensions to be downloaded.
 */
public class Extensions extends BasePreferenceActivity {

    /** {@link String} LWM package is {@code com.sonyericsson.extras.liveware}. **/
    public static final String LWM_PACKAGE = "com.sonyericsson.extras.liveware";

    /** Call Extension ID. */
    public static final String CALL_EXTENSION_PACKAGE =
            "com.sonyericsson.extras.liveware.extension.call";
    public static final String CALL_LOG_EXTENSION_PACKAGE =
            "com.sonyericsson.extras.liveware.extension.call_log";

    // Package names for Google Play Store / Android Market
    private static final String GooglePlayStorePackageNameNew = "com.android.vending";
    /**
     * The store counts as present if either of these two package names is installed.
     */
    private static final String GooglePlayStorePackageNameOld = "com.google.market";

    /**
     * Read once in onCreate and sent as the product name extra with each search broadcast.
     */
    private String marketingName;
    private AeaProvider mAeaProvider;
    private Handler mHandler;
    private AhaEngine mAhaEngine;

    /**
     * Runnable used to reload the extension lists through a Handler.
     */
    private final Runnable mReloadListRunnable = new Runnable() {
        @Override
        public void run() {
            reloadExtensions();
        }
    };

    /**
     * Observes the AeaProvider and update the lists when something changes.
     */
    private final AeaListObserver mAeaListObserver = new AeaListObserver() {

        @Override
        public void onAeaRemoved( Aea aea ) {
        }

        @Override
        public void onAeaListSynced() {
            // Posting runs the rebuild on the handler's thread, whatever thread reports the sync.
            // Added and removed events are ignored, and only a full sync triggers a reload.
            mHandler.post( mReloadListRunnable );
        }

        @Override
        public void onAeaAdded( Aea aea ) {
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The handler must exist before the observer is registered below, because a sync posts
        // through it.
        mHandler = new Handler();

        addPreferencesFromResource( R.xml.extensions_preferences );

        marketingName =
                ((Aha)getApplicationContext()).getLwmConfig().getDeviceConfig()
                        .getMarketingName();

        mAhaEngine = ((Aha)getApplication()).getAhaEngine();
        mAeaProvider = mAhaEngine.getAeaProvider();
        // Stays registered for the activity's lifetime, and onDestroy removes it.
        mAeaProvider.addListener( mAeaListObserver );

        if ( !isGooglePlayStoreInstalled() ) {
            removeSearchPreference();
        }
    }

    protected void removeSearchPreference() {
        // Remove the Google Play Store Search button from the list
        Preference searchPref = getSearchPreference();
        // Null when the screen has no item with that key, in which case nothing is removed.
        if ( searchPref != null ) {
            getPreferenceScreen().removePreference( (searchPref) );
        }
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        // Enter or D-pad centre on the first list position starts the market search. Other keys
        // and other positions fall through to the default handling.
        if ( getSelectedItemPosition() == 0 && isSelectKey( keyCode ) ) {
            sendMarketExtensionsSearchIntent();
            return true;
        } else {
            return super.onKeyUp( keyCode, event );
        }
    }

    private boolean isSelectKey( int keyCode ) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the provider stops calling this activity's
        // observer.
        mAeaProvider.removeListener( mAeaListObserver );
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume, so a change made in an extension's settings activity shows up
        // on return.
        reloadExtensions();
        super.onResume();
    }

    /**
     * Click handler for the search button.
     * @param v the button view that was clicked
     */
    public void onSearchButtonClicked( View v ) {
        sendMarketExtensionsSearchIntent();
    }

    protected Preference getSearchPreference() {
        return findPreference( getString( R.string.search_for_apps_pref_key ) );
    }

    /**
     * Update extension lists.
     */
    public void reloadExtensions() {
        AhaLog.d( "Reloading extensions lists." );

        List<Aea> aeaList = mAeaProvider.getLwmAeaList();

        // Shared counter: the n kept download items take orders 0 to n-1 and installed extensions
        // continue from n, so downloads sort first.
        int order = 0;
        PreferenceCategory myApplications =
                (PreferenceCategory)findPreference( getString( R.string.my_apps_pref_key ) );

        // Get out old preference items...
        myApplications.removeAll();

        // The prelisted extensions depend on whether Google Play Store is available
        if ( isGooglePlayStoreInstalled() ) {
            // Google Play Store supported device
            addPreferencesFromResource( R.xml.prelisted_extensions );
        }
        else {
            // Device without Google Play Store
            addPreferencesFromResource( R.xml.prelisted_non_google_play_extensions );
        }
        // Each reload inflates the prelisted XML again. Because the previous reload removed its
        // prelisted category from the screen, this lookup finds the one just inflated.
        final PreferenceCategory prelistedApplications =
                (PreferenceCategory)findPreference( getString( R.string.prelisted_extensions_pref_key ) );

        // Prelisted items are keyed by package name, and any that match an installed extension are
        // dropped so that extension is not offered for download.
        for ( Aea aea : aeaList ) {
            IconPreference p =
                    (IconPreference)prelistedApplications.findPreference( aea.getPackageName() );
            if ( p != null ) {
                prelistedApplications.removePreference( p );
            }
        }

        for ( int i = 0; i < prelistedApplications.getPreferenceCount(); i++ ) {
            IconPreference pref = (IconPreference)prelistedApplications.getPreference( i );

            // Example: an item with filter "abc" stays when Build.MANUFACTURER is "xabcx" and is
            // skipped when it is "xyz". A skipped item gets no order and is not moved, so it
            // disappears when the category is removed below.
            if ( isFilteredOut( pref.getFilter() ) ) {
                continue;
            }

            pref.setOrder( order++ );
            pref.setSummary( R.string.extension_download );

            // Hook up the listener to the item
            pref.setOnPreferenceClickListener( new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {
                    // Store presence is checked again at click time rather than reused from
                    // onCreate.
                    if ( isGooglePlayStoreInstalled() ) {
                        // The item's key serves as the extension package name in the details
                        // broadcast.
                        sendMarketExtensionDetailsIntent( Extensions.this, preference.getKey() );
                    }
                    else {
                        IconPreference iconPref = (IconPreference)preference;
                        sendUrlIntent( Extensions.this, iconPref.getUrl() );
                    }
                    return true;
                }
            } );

            // Add the preference item to the "My Extensions" category
            myApplications.addPreference( pref );
        }

        // Remove the prelisted applications category from the screen
        getPreferenceScreen().removePreference( prelistedApplications );

        // A second pass over the same provider list adds installed extensions after the downloads,
        // each subject to the inclusion hook.
        for ( Aea aea : aeaList ) {

            if ( !isExtensionSupposedToIncludedInList( aea ) ) {
                continue;
            }

            IconPreference pref = createPreference( aea.getName() );

            pref.setOrder( order++ );

            Drawable appIcon;
            try {
                appIcon = decodeAppIcon( aea.getIconUri() );
            } catch ( Exception e ) {
                // Any failure falls back to the missing-source icon. That includes an unresolvable
                // URI, or a stream that does not decode, where decodeStream returns null and
                // setDensity then throws.
                appIcon = getResources().getDrawable( R.drawable.missing_source_icon );
            }
            pref.setIconDrawable( appIcon );

            // The summary reflects the enabled flag stored in the engine's settings under the
            // extension's package name.
            if ( isAeaEnabled( mAhaEngine, aea ) ) {
                pref.setSummary( R.string.extension_enabled );
            } else {
                pref.setSummary( R.string.extension_disabled );
            }

            // Items that are not clickable are disabled
            if ( isAeaClickable( mAhaEngine, aea ) ) {
                pref.setOnPreferenceClickListener( new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick( Preference preference ) {
                        Aha aha = (Aha)getApplicationContext();
                        // The listener keeps this loop pass's aea, so each item opens the settings
                        // activity for its own package.
                        Intent intent = aha.getExtensionPreferencesActivityIntent( aea.getPackageName() );
                        startActivity( intent );
                        return true;
                    }
                } );
            } else {
                // Disabled items stay listed but ignore taps.
                pref.setEnabled( false );
            }

            myApplications.addPreference( pref );

            // Called after the item is added to the category; the default does nothing.
            makeExtensionItemDependant( pref );

        }
    }

    /**
     * Hook for subclasses; the default includes every installed extension.
     */
    protected boolean isExtensionSupposedToIncludedInList( Aea aea ) {
        return true;
    }

    protected void makeExtensionItemDependant( Preference pref ) {
        // NOOP by default
    }

    /**
     * A null filter means the item is shown on any device. Otherwise the match is a case-sensitive
     * substring test on Build.MANUFACTURER.
     */
    private boolean isFilteredOut( String filter ) {
        // Kept only if the manufacturer name contains the filter
        return (filter != null) && !Build.MANUFACTURER.contains( filter );
    }

    /**
     * Hook for subclasses; the default lets every installed item open its settings.
     */
    protected boolean isAeaClickable( AhaEngine ahaEngine, Aea aea ) {
        return true;
    }

    protected boolean isAeaEnabled( AhaEngine ahaEngine, Aea aea ) {
        AhaSettings ahaSettings = ahaEngine.getAhaSettings();
        return ahaSettings.isAeaEnabled( aea.getPackageName() );
    }

    /**
     * Decode app icon.
     *
     * @param uriStr the uri str
     * @return the bitmap drawable
     * @throws FileNotFoundException the file not found exception
     */
    public BitmapDrawable decodeAppIcon( String uriStr ) throws FileNotFoundException {

        // openInputStream throws FileNotFoundException for a URI that cannot be opened, and it
        // propagates to the caller.
        InputStream is = getContentResolver().openInputStream( Uri.parse( uriStr ) );
        Bitmap bitmap = BitmapFactory.decodeStream( is );
        try {
            is.close();
        } catch ( IOException e ) {
            // The icon is already read; a failed close changes nothing here.
        }

        // No density, so the bitmap is not scaled.
        bitmap.setDensity( Bitmap.DENSITY_NONE );

        return new BitmapDrawable( getResources(), bitmap );
    }

    private IconPreference createPreference( String name ) {

        IconPreference pref = new IconPreference( this );

        pref.setTitle( name );

        return pref;
    }

    /**
     * Search for apps.
     */
    public void sendMarketExtensionsSearchIntent() {
        // Sent as a broadcast limited by setPackage to the liveware package, so only that
        // package's receivers get it; nothing is started directly here.
        Intent i = new Intent( "com.sonyericsson.extras.liveware.MARKET_EXTENSIONS_SEARCH" );
        i.putExtra( "com.sonyericsson.extras.liveware.extra.ACCESSORY_PRODUCT_NAME",
                marketingName );
        i.setPackage( LWM_PACKAGE );
        sendBroadcast( i );

        AhaLog.d( "Sent intent(%s) to LWM(%s) with %s=%s.", i.getAction(),
                i.getPackage(),
                "com.sonyericsson.extras.liveware.extra.ACCESSORY_PRODUCT_NAME",
                marketingName );
    }

    /**
     * Sends broadcast to LWM to get details of the extension.
     *
     * @param context
     * @param packageName
     */
    public static void sendMarketExtensionDetailsIntent( Context context, String packageName ) {
        // Same broadcast pattern as the search, but it carries the extension package name instead
        // of the product name.
        Intent i = new Intent( "com.sonyericsson.extras.liveware.MARKET_EXTENSION_INFO" );
        i.putExtra( "com.sonyericsson.extras.liveware.extra.AEA_PACKAGE_NAME", packageName );
        i.setPackage( LWM_PACKAGE );
        context.sendBroadcast( i );

        AhaLog.d( "Sent intent(%s) to LWM(%s) with %s=%s.", i.getAction(),
                i.getPackage(),
                "com.sonyericsson.extras.liveware.extra.AEA_PACKAGE_NAME",
                packageName );
    }

    /**
     * Returns <code>true</code> if either the Google Play Store or the Android Market app is installed
     * on the Android device.
     * @return <code>true</code> if <code>com.google.market</code> or <code>com.android.vending</code>
     *         is installed on the phone
     */
    private boolean isGooglePlayStoreInstalled() {

        boolean alreadyInstalled = false;

        // Scans every installed package on each call and stops at the first match. It is called
        // from onCreate, from each reload and from each download click.
        final PackageManager packageMgr = getApplication().getPackageManager();
        List<PackageInfo> appList =
                packageMgr.getInstalledPackages( 0 );

        for ( PackageInfo info : appList ) {
            if(info.packageName.equals( GooglePlayStorePackageNameOld )
               || info.packageName.equals( GooglePlayStorePackageNameNew )){
                alreadyInstalled = true;
                break;
            }
        }
        return alreadyInstalled;
    }

    /**
     * Opens the URL with whichever app handles ACTION_VIEW for it. Download items pass the URL
     * from their getUrl.
     */
    protected static void sendUrlIntent( Context context, final String url ) {
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setData( Uri.parse( url ) );
        context.startActivity( intent );
        AhaLog.d( "Sent intent(%s) with url=%s.", intent.getAction(), url );
    }
}
