/*
 * Stores per-extension and general settings in Android SharedPreferences and relays their changes
 * to observers. General values such as event ids live in one file, each extension has its own file
 * named by its package, and an "extensions" file holds one key per known package. Reading any
 * extension setting through getExtensionPreferences records an unknown package there and attaches
 * the shared change listener, which maps the changed file back to its package through
 * pkgNamesByPreferences. App ordering goes to a StoredSortSettings over its own file, and changes
 * to the general file reach subclasses through onGeneralSettingsChanged.
 */
package com.sonyericsson.j2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.sonyericsson.j2.content.Aea;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the settings for AEAs and other application settings.
 *
 * @see AhaSettings
 */
public abstract class StoredAhaSettings implements AhaSettings {

    private static final String PREFS_NAME = "_preferences";

    private static final String EXTENSION_PREFS_NAME = "extensions";

    private static final String APP_ORDER_PREFS_NAME = "appOrderPref";

    private static final String LAST_FETCHED_EVENT_ID = "lastFetchedEventId";

    private static final String LAST_NOTIFIED_EVENT_ID = "lastNotifiedEventId";

    private final String ENABLE_AEA_PREF_KEY;

    private final String SHOW_IN_NEW_EVENT_FLOW_KEY;

    private final String NOTIFICATION_PREF_KEY;

    protected final SharedPreferences settings;

    protected final Context context;

    /**
     * Lets the single extension listener find which package a changed preferences object belongs
     * to; entries are added by addExtensionSettingsObserver, overwritten on a repeated add, and
     * dropped by removeAea.
     */
    protected Map<SharedPreferences, String> pkgNamesByPreferences;

    /**
     * One listener instance is registered on every extension file, so its callback can only
     * identify the package through pkgNamesByPreferences.
     */
    private final OnSharedPreferenceChangeListener extensionPreferencesChangeListener;

    private final StoredSortSettings appSortSettings;

    /**
     * Added to, removed from and iterated inside synchronized methods of this class.
     */
    protected final LinkedList<AhaSettingsObserver> settingsObservers;

    private final GeneralSettingsChangeListener mGeneralSettingsChangeListener;

    public StoredAhaSettings(Context applicationContext) {
        this.context = applicationContext;

        // Key names are read from string resources once, at construction, and used for every
        // extension file.
        this.ENABLE_AEA_PREF_KEY = this.context.getString(R.string.enable_aea_pref_key);
        this.SHOW_IN_NEW_EVENT_FLOW_KEY = this.context
                .getString(R.string.show_in_new_event_flow_key);
        this.NOTIFICATION_PREF_KEY = this.context.getString(R.string.notify_pref_key);

        // The file name is the app package name plus "_preferences", the same name Android uses
        // for an app's default shared preferences.
        this.settings = this.context.getSharedPreferences(this.context.getPackageName()
                + PREFS_NAME, Context.MODE_PRIVATE);

        this.pkgNamesByPreferences = new HashMap<SharedPreferences, String>();
        this.extensionPreferencesChangeListener = new ExtensionPreferencesChangeListener();

        // Observe the settings of all installed extensions.
        for (String installedExtensionPkgName : getInstalledExtensionsPreferences().getAll().keySet()) {
            // Re-attaches the listener for each package recorded on an earlier run; only the keys
            // of the extensions file are used, never their values.
            addExtensionSettingsObserver(installedExtensionPkgName);
        }

        this.settingsObservers = new LinkedList<AhaSettingsObserver>();

        this.appSortSettings = new StoredSortSettings(this.context.getSharedPreferences(
                APP_ORDER_PREFS_NAME, Context.MODE_PRIVATE));

        mGeneralSettingsChangeListener = new GeneralSettingsChangeListener();
        // close() is the only place this listener is unregistered.
        settings.registerOnSharedPreferenceChangeListener(mGeneralSettingsChangeListener);
    }

    /**
     * Adds an extension to the list of extensions to observe. If the given extension isn't
     * previously known, it is added to the known extension packages store.
     *
     * @param packageName The package name of the extension to add.
     */
    private void addExtensionSettingsObserver(String packageName) {
        AhaLog.d("Adding extension settings observer for %s.", packageName);

        // For an unknown package this call records it and calls back into this method first; the
        // key is already stored by then, so the nested call returns at once.
        SharedPreferences extensionPreferences = getExtensionPreferences(packageName);
        pkgNamesByPreferences.put(extensionPreferences, packageName);

        extensionPreferences
                .registerOnSharedPreferenceChangeListener(extensionPreferencesChangeListener);
    }

    /**
     * Notifies observers of settings changes conserning AEAs.
     * @param pkgName The package name of the application for which settings have changed.
     * @param key The key corresponding to the setting that has changed.
     */
    protected synchronized void notifyExtensionSettingsObservers(String pkgName, String key) {
        // Only the enable key and the show-in-new-event-flow key produce callbacks; any other key,
        // including the notification key, is ignored.
        if (key.equals(this.ENABLE_AEA_PREF_KEY)) {
            for (AhaSettingsObserver settingsObserver : this.settingsObservers) {
                settingsObserver.onAeaEnabledDisabled(pkgName);
            }
        } else if (key.equals(this.SHOW_IN_NEW_EVENT_FLOW_KEY)) {
            for (AhaSettingsObserver settingsObserver : this.settingsObservers) {
                settingsObserver.onShowAeaInNewEventFlowChanged(pkgName);
            }
        }
    }

    @Override
    public abstract void enableWidget(String packageName, boolean enableWidget);

    @Override
    public synchronized void addObserver(AhaSettingsObserver observer) {
        // Adding the same observer twice keeps one entry, so it gets one callback per change.
        if (!this.settingsObservers.contains(observer)) {
            this.settingsObservers.add(observer);
        }
    }

    @Override
    public synchronized void removeObserver(AhaSettingsObserver observer) {
        this.settingsObservers.remove(observer);
    }

    @Override
    public boolean isAeaEnabled(String pkgName) {
        // A package with no stored value counts as enabled, and the call registers an unknown
        // package as a side effect.
        return getExtensionPreferences(pkgName).getBoolean(this.ENABLE_AEA_PREF_KEY, true);
    }

    @Override
    public void enableAea(String pkgName, boolean enable) {
        SharedPreferences.Editor editor = getExtensionPreferences(pkgName).edit();
        editor.putBoolean(this.ENABLE_AEA_PREF_KEY, enable);
        // commit writes synchronously, and the extension listener on this file then passes the
        // change on to observers through notifyExtensionSettingsObservers.
        editor.commit();
    }

    @Override
    public void setAppOrder(String packageName, int order) {
        appSortSettings.setOrder(packageName, order);
    }

    @Override
    public void setAppOrder(List<Aea> appList) {
        appSortSettings.setOrder(appList);
    }

    @Override
    public void removeAppOrder(String packageName) {
        appSortSettings.removeOrder(packageName);
    }

    @Override
    public abstract boolean isWidgetEnabled(String packageName);

    @Override
    public abstract boolean isWidgetEnabledSet(String packageName);

    @Override
    public boolean isNotificationEnabled(String pkgName) {
        // Defaults to true when nothing is stored for the package.
        return getExtensionPreferences(pkgName).getBoolean(this.NOTIFICATION_PREF_KEY, true);
    }

    /**
     * The call notification, hide-name and TTS settings below return fixed values and ignore
     * writes here; subclasses can override these non-final methods.
     */
    @Override
    public boolean isCallNotificationEnabled() {
        return false;
    }

    @Override
    public boolean isHideNameEnabled() {
        return false;
    }

    @Override
    public boolean isTtsEnabled() {
        return false;
    }

    @Override
    public void enableTts(boolean enable) {
        // Do nothing
    }

    public boolean isTtsExtensionEnabled(String pkgName) {
        return false;
    }

    @Override
    public String getTtsLanguage() {
        return null;
    }

    @Override
    public String getTtsEngine() {
        return null;
    }

    @Override
    public void setTtsEngine(String pkgName) {
        // Do nothing
    }

    @Override
    public void setLastFetchedEventId(int lastEventId) {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(LAST_FETCHED_EVENT_ID, lastEventId);
        editor.commit();
    }

    @Override
    public int getLastFetchedEventId() {
        // Returns 0 until an id has been stored, and again after reset().
        return this.settings.getInt(LAST_FETCHED_EVENT_ID, 0);
    }

    @Override
    public void setLastNotifiedEventId(int lastNotifiedEventId) {
        SharedPreferences.Editor editor = this.settings.edit();
        editor.putInt(LAST_NOTIFIED_EVENT_ID, lastNotifiedEventId);
        editor.commit();
    }

    @Override
    public int getLastNotifiedEventId() {
        return this.settings.getInt(LAST_NOTIFIED_EVENT_ID, 0);
    }

    @Override
    public List<String> getDisabledAeaPackageNames() {
        List<String> disabledAeaPackageNames = new LinkedList<String>();

        // Add all installed AEAs that are disabled to returned list.
        for (String packageName : getInstalledExtensionsPreferences().getAll().keySet()) {
            // Every package here is already in the extensions file, so isAeaEnabled registers
            // nothing new.
            if (!isAeaEnabled(packageName)) {
                disabledAeaPackageNames.add(packageName);
            }
        }

        return disabledAeaPackageNames;
    }

    /**
     * Retrieves and returns the extensions store for installed extensions. The store can then be
     * used to retrieve preferences containing known extensions.
     *
     * @return The preferences for installed extensions.
     */
    protected SharedPreferences getInstalledExtensionsPreferences() {
        // The extensions file is looked up by name on each call rather than held in a field.
        return this.context.getSharedPreferences(EXTENSION_PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected SharedPreferences getGeneralSettings() {
        return this.settings;
    }

    /**
     * Retrieves and returns the preferences for an extension specified by the given package name.
     * If the extension isn't previously known, it is added to the known extensions store first.
     *
     * @param packageName The package name of the extension to retrieve settings for.
     * @return The preferences of the extension.
     */
    protected SharedPreferences getExtensionPreferences(String packageName) {
        // The commit must come before addExtensionSettingsObserver: that method calls back into
        // this one, and the now-present key ends the recursion after one level.
        if (!getInstalledExtensionsPreferences().contains(packageName)) {
            AhaLog.d("Adding %s to list of extension settings.", packageName);
            getInstalledExtensionsPreferences().edit().putBoolean(packageName, true).commit();
            addExtensionSettingsObserver(packageName);
        }
        // The extension's own file is named exactly by its package name.
        return this.context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    public void close() {
        settings.unregisterOnSharedPreferenceChangeListener(mGeneralSettingsChangeListener);
    }

    @Override
    public void removeAea(String packageName) {
        // An unknown package is first registered here and then removed again below, so the method
        // ends with no record of it either way.
        SharedPreferences extensionPrefs = getExtensionPreferences(packageName);
        // Clearing the file means later reads fall back to the defaults: enabled, shown in the
        // event flow and notifying.
        extensionPrefs.edit().clear().commit();
        extensionPrefs
                .unregisterOnSharedPreferenceChangeListener(extensionPreferencesChangeListener);

        // Removing the key means the constructor and the listing methods no longer see this
        // package.
        getInstalledExtensionsPreferences().edit().remove(packageName).commit();
        this.pkgNamesByPreferences.remove(extensionPrefs);

        // Only the app order is dropped; widget order is kept in subclass storage through
        // removeWidgetOrder, which this method does not call.
        appSortSettings.removeOrder(packageName);
        AhaLog.d("Removed extension %s.", packageName);
    }

    @Override
    public abstract void removeWidgetOrder(String packageName);

    @Override
    public abstract void setWidgetOrder(String packageName, int order);

    @Override
    public abstract void setWidgetOrder(List<Aea> appList);

    @Override
    public void removeNonMatchingPackageNames(Set<String> packageNames) {
        Set<String> installedExtensionsPkgNames = getInstalledExtensionsPreferences().getAll().keySet();
        for (String installedPkgName : installedExtensionsPkgNames) {
            // Example: stored packages {a, b} and packageNames {b, c} remove only a; c is not
            // added.
            if (!packageNames.contains(installedPkgName)) {
                removeAea(installedPkgName);
            }
        }
    }

    @Override
    public void reset() {
        // Clears the general file and the list of known extensions, but not each extension's own
        // file, the app order file, the observers or any registered listener.
        reset(this.settings);
        reset(getInstalledExtensionsPreferences());
    }

    /**
     * Resets all settings in provided SharedPreferences obejct
     * @param preferences SharedPreferences object which will be reset
     */
    public void reset(SharedPreferences preferences) {
        // This local shadows the field of the same name; each key is removed through one editor
        // and committed once.
        Map<String, ?> settings = preferences.getAll();
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : settings.keySet()) {
            editor.remove(key);
        }
        editor.commit();
    }

    @Override
    public boolean isAeaShownInNewEventFlow(String pkgName) {
        // Defaults to true, so a package is shown in the event flow unless it was turned off.
        return getExtensionPreferences(pkgName).getBoolean(this.SHOW_IN_NEW_EVENT_FLOW_KEY, true);
    }

    @Override
    public List<String> getPackageNamesExcludedFromEventFlow() {
        // Collects the package names whose show-in-new-event-flow value is stored as false.
        List<String> aeaPackageNamesExcludedFromEventFlow = new LinkedList<String>();

        // Add package names for AEAs that should NOT be shown in event flow to returned list.
        for (String packageName : getInstalledExtensionsPreferences().getAll().keySet()) {
            if (!isAeaShownInNewEventFlow(packageName)) {
                aeaPackageNamesExcludedFromEventFlow.add(packageName);
            }
        }

        return aeaPackageNamesExcludedFromEventFlow;
    }

    @Override
    public SortSettings getAppSortSettings() {
        return this.appSortSettings;
    }

    /**
     * Called when a general setting has changed.
     * @param sharedPreferences preferences in whcih something has changed
     * @param key the key of the preference that has changed
     */
    protected abstract void onGeneralSettingsChanged(SharedPreferences sharedPreferences,
                                                     String key);

    /**
     * Listener for preferences change. Notifies observers of changed settings.
     */
    private class ExtensionPreferencesChangeListener implements
            OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Yields null for a preferences object that is not in the map.
            String packageName = pkgNamesByPreferences.get(sharedPreferences);
            // With no observers registered, the change is neither logged nor forwarded.
            if (StoredAhaSettings.this.settingsObservers.size() != 0) {
                AhaLog.d("%s changed for %s, notifying observers.", key, packageName);
                notifyExtensionSettingsObservers(packageName, key);
            }
        }
    }

    private class GeneralSettingsChangeListener implements OnSharedPreferenceChangeListener {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            AhaLog.d("%s changed.", key);
            // Every key changed in the general file goes to the subclass hook, with no filtering
            // here.
            onGeneralSettingsChanged(sharedPreferences, key);
        }
    }

}
