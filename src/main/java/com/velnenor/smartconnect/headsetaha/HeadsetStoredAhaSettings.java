/*
 * Adds headset-specific preferences to the stored settings: call notification, name hiding, TTS
 * on/off, TTS language and engine, and a master switch for new events from extensions. Keys are
 * read from string resources when the object is created, and onGeneralSettingsChanged maps a
 * changed key to the matching observer callback. Call notification, name hiding and the master
 * switch default to on, TTS defaults to off, the language defaults to the device locale and the
 * engine to null. Widget settings are not stored: queries return false or null, and setters do
 * nothing.
 */
package com.velnenor.smartconnect.headsetaha;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.SortSettings;
import com.sonyericsson.j2.StoredAhaSettings;
import com.sonyericsson.j2.content.Aea;
import com.velnenor.smartconnect.headsetaha.tts.TtsController;

import java.util.List;
import java.util.Locale;

public class HeadsetStoredAhaSettings extends StoredAhaSettings {

    /**
     * Field initializers run after the superclass constructor returns, so these lookups depend on
     * the inherited context having been set by then.
     */
    private final String CALL_NOTIFICATION_PREF_KEY = context.getString(R.string.call_notify_pref_key);
    private final String HIDE_NAME_PREF_KEY = context.getString(R.string.hide_name_pref_key);
    private final String ENABLE_TTS_PREF_KEY = context.getString(R.string.enable_tts_pref_key);
    private final String TTS_LANG_PREF_KEY = context.getString(R.string.language_speech_engine_pref);
    private final String TTS_ENGINE_PREF_KEY = context.getString(R.string.selected_speech_engine_pref);
    private final String EXTENSIONS_ENABLED_PREF_KEY = context.getString(R.string.new_events_enabled_pref_key);

    public HeadsetStoredAhaSettings(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    protected void onGeneralSettingsChanged(SharedPreferences aSharedPreferences, String aKey) {
        // When there are no observers, key matching is skipped completely.
        if (settingsObservers.size() != 0) {
            notifySettingsObservers(aKey);
        }
    }

    /**
     * Both parts must hold: the per-package base setting, and either the master switch (default
     * true) or being the call log package. For example, with the switch off and the base returning
     * true, the call log package gives true and every other package gives false.
     */
    @Override
    public boolean isAeaEnabled(final String packageName) {
        // The call log extension stays enabled even when new events are disabled
        return super.isAeaEnabled(packageName) && (settings.getBoolean(EXTENSIONS_ENABLED_PREF_KEY, true) || CallLogAeaAdaptor.getCallLogPackageName().equals(packageName));
    }

    /**
     * Only the five keys listed here produce callbacks; any other key notifies nobody. The method
     * is synchronized on this settings object.
     */
    protected synchronized void notifySettingsObservers(String aKey) {
        if (aKey.equals(CALL_NOTIFICATION_PREF_KEY)) {
            for (AhaSettings.AhaSettingsObserver observer : settingsObservers) {
                observer.onCallNotificationChanged();
            }
        } else if (aKey.equals(TTS_LANG_PREF_KEY)) {
            for (AhaSettings.AhaSettingsObserver observer : settingsObservers) {
                observer.onTtsLanguageChanged();
            }
        } else if (aKey.equals(HIDE_NAME_PREF_KEY)) {
            for (AhaSettings.AhaSettingsObserver observer : settingsObservers) {
                observer.onHideNameChanged();
            }
        } else if (aKey.equals(EXTENSIONS_ENABLED_PREF_KEY)) {
            // One change of the master switch fans out to one callback per installed extension per
            // observer; for example, 3 extensions and 2 observers give 6 calls.
            for (String pkg : getInstalledExtensionsPreferences().getAll().keySet()) {
                for (AhaSettings.AhaSettingsObserver observer : settingsObservers) {
                    observer.onAeaEnabledDisabled(pkg);
                }
            }
        } else if (aKey.equals(ENABLE_TTS_PREF_KEY)) {
            for (AhaSettings.AhaSettingsObserver observer : settingsObservers) {
                observer.onTtsEnabledChanged();
            }
        }
    }

    @Override
    public boolean isCallNotificationEnabled() {
        return settings.getBoolean(CALL_NOTIFICATION_PREF_KEY, true);
    }

    @Override
    public boolean isHideNameEnabled() {
        return settings.getBoolean(HIDE_NAME_PREF_KEY, true);
    }

    @Override
    public boolean isTtsEnabled() {
        return settings.getBoolean(ENABLE_TTS_PREF_KEY, false);
    }

    @Override
    public void enableTts(boolean enable) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ENABLE_TTS_PREF_KEY, enable);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    @Override
    public String getTtsLanguage() {
        // When no language is stored, the device's default locale is formatted through TtsLocale.
        return settings.getString(TTS_LANG_PREF_KEY, new TtsController.TtsLocale(Locale.getDefault()).toString());
    }

    @Override
    public String getTtsEngine() {
        // Null means no engine has been chosen yet.
        return settings.getString(TTS_ENGINE_PREF_KEY, null);
    }

    @Override
    public void setTtsEngine(String engine) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TTS_ENGINE_PREF_KEY, engine);
        editor.commit();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public boolean isWidgetEnabledSet(String aeaPackage) {
        // Not implemented.
        return false;
    }

    @Override
    public boolean isWidgetEnabled(String aeaPackage) {
        // Not implemented.
        return false;
    }

    @Override
    public void enableWidget(String aeaPackage, boolean isEnabled) {
        // Not implemented.
    }

    @Override
    public SortSettings getWidgetSortSettings() {
        // Not implemented.
        return null;
    }

    @Override
    public void setWidgetOrder(List<Aea> orderedWidgetAeas) {
        // Not implemented.
    }

    @Override
    public void setWidgetOrder(String packageName, int position) {
        // Not implemented.
    }

    @Override
    public void removeWidgetOrder(String packageName) {
        // Not implemented.
    }

    /**
     * Reads the same preference with the same default of true that isAeaEnabled relies on.
     */
    public boolean isNewEventsEnabled() {
        return settings.getBoolean(EXTENSIONS_ENABLED_PREF_KEY, true);
    }
}
