/*
 * Runs the text-to-speech settings screen: a checkbox that turns speech on or off, and a list of
 * installed languages. Checking the box starts TtsCreator for a result, and unchecking it shuts
 * the TtsController down. In both cases the box stays disabled until onActivityResult or an engine
 * callback enables it again. Engine callbacks are posted to the UI thread. When the language list
 * is not yet known, a progress dialog waits for onFetchedAllLanguages. The listener and the
 * settings observer are added in onCreate and removed in onDestroy.
 */
package com.velnenor.smartconnect.headsetaha.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.preferences.BasePreferenceActivity;
import com.sonyericsson.j2.preferences.CentralizedProgressDialog;
import com.velnenor.smartconnect.headsetaha.HeadsetAha;
import com.velnenor.smartconnect.headsetaha.HeadsetEngine;
import com.velnenor.smartconnect.headsetaha.R;
import com.velnenor.smartconnect.headsetaha.tts.TtsController;
import com.velnenor.smartconnect.headsetaha.tts.TtsCreator;

import java.util.List;
import java.util.Locale;

public class TtsPreferences extends BasePreferenceActivity implements TtsController.TtsEngineStateListener {

    /**
     * Request codes passed to TtsCreator. onActivityResult treats both alike and never reads
     * requestCode.
     */
    private static final int TTS_CREATOR_INSTALL_DATA_REQUEST_CODE = 0;
    private static final int TTS_CREATOR_CHECK_DATA_REQUEST_CODE = 1;
    /**
     * Non-null only while waiting for the language list; onPause also uses it to tell whether the
     * pause came from this spinner.
     */
    private CentralizedProgressDialog mWaitingForLangsProgressBarDialog;
    private AhaSettings.AhaSettingsObserver mSettingsObserver;
    /**
     * Set when a TtsCreator result comes back and cleared on every pause. onResume starts a new
     * check only if no result has arrived since the last pause.
     */
    private boolean mTtsDataChecked;
    /**
     * True after a pause with no spinner showing. While it is set, onEngineInitialized skips
     * filling the language list.
     */
    private boolean mIsPausedByOtherThanSpinner;
    /**
     * Marks that the user unchecked the box, so the shutdown that follows enables the checkbox
     * again.
     */
    private boolean ttsEnablePrefWasUnchecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.tts_preferences);
        HeadsetAha aha = (HeadsetAha)getApplicationContext();
        final HeadsetEngine ahaEngine = (HeadsetEngine) aha.getAhaEngine();
        // Keeps the checkbox in step with the stored TTS setting when that setting changes
        // elsewhere. The observer is removed in onDestroy.
        mSettingsObserver = new AhaSettings.AhaSettingsObserver() {

        	public void onWidgetEnabledDisabled(String providerfilter) {}

        	@Override
        	public void onTtsLanguageChanged() {}

        	@Override
        	public void onShowAeaInNewEventFlowChanged(String aeaId) {}

        	@Override
        	public void onHideNameChanged() {}

        	@Override
        	public void onCallNotificationChanged() {}

        	@Override
        	public void onAeaEnabledDisabled(String aeaId) {}

            public void onTtsEnabledChanged() {
                CheckBoxPreference ttsPref = getTtsPreferance();
                // Reads the stored value again, so the box shows whatever the settings now hold.
                ttsPref.setChecked(ahaEngine.getAhaSettings().isTtsEnabled());
            }
        };
        ahaEngine.getAhaSettings().addObserver(mSettingsObserver);
        ahaEngine.getTtsController().addEngineStateListener(this);

        CheckBoxPreference ttsPref = getTtsPreferance();
        ttsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                CheckBoxPreference ttsPref = getTtsPreferance();
                // The box has already toggled when this listener runs, so isChecked gives the
                // state the user chose.
                boolean becameChecked = ttsPref.isChecked();
                // Unchecks and disables the box at once. It becomes checked again only through
                // onEngineInitialized or the settings observer.
                ttsPref.setEnabled(false);
                ttsPref.setChecked(false);
                //launch tts engine and check required data for the given locale
                if (becameChecked) {
                    installTtsDataIfMissingAndInitTtsIfNeccessary();
                } else {
                    ttsEnablePrefWasUnchecked = true;
                    HeadsetAha aha = (HeadsetAha)getApplicationContext();
                    HeadsetEngine ahaEngine = (HeadsetEngine) aha.getAhaEngine();
                    ahaEngine.getTtsController().shutdown();
                }
                return true;
            }
        });

        // If the engine is already running, the list is filled now; otherwise onEngineInitialized
        // fills it.
        if (isTtsEngineInitialized()) {
            fillTtsLanguagesList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here, so an engine-initialized callback after resuming fills the list again.
        mIsPausedByOtherThanSpinner = false;
        // Skips the check while the box is disabled, that is, while a TtsCreator round or engine
        // change started here is still pending.
        if (getTtsPreferance().isChecked() && getTtsPreferance().isEnabled()) {
            if (!mTtsDataChecked && !isTtsEngineInitialized()) {
                //tts engine could have been shutdown already!
                //a case when activity is restored while TTS CREATOR activity is shown
                checkIfTtsIsStillInstalledAndInitTtsIfNeccessary();
            }
        }
    }

    @Override
    protected void onPause() {
        mTtsDataChecked = false;
        if (mWaitingForLangsProgressBarDialog == null) {
            mIsPausedByOtherThanSpinner = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        TtsController ttsController = getTtsController();
        ttsController.removeEngineStateListener(this);
        ((HeadsetAha) getApplicationContext()).getAhaEngine().getAhaSettings()
                .removeObserver(mSettingsObserver);
        if (mWaitingForLangsProgressBarDialog != null) {
            mWaitingForLangsProgressBarDialog.dismiss();
        }
        // Leaves the engine running while it is still speaking; otherwise leaving this screen
        // shuts it down.
        if (!ttsController.isSpeaking()) {
            ttsController.shutdown();
        }
        super.onDestroy();
    }

    private boolean isTtsEngineInitialized() {
        return getTtsController().isInitialized();
    }

    private TtsController getTtsController() {
        HeadsetAha aha = (HeadsetAha)getApplicationContext();
        HeadsetEngine ahaEngine = (HeadsetEngine) aha.getAhaEngine();
        return ahaEngine.getTtsController();
    }

    private CheckBoxPreference getTtsPreferance() {
        return ((CheckBoxPreference)findPreference(getString(R.string.enable_tts_pref_key)));
    }

    /** Launches engine, checks required data for the given locale
     * and possibly sets up needed data for it (launches relevant Activity).
     * Disables the tts preference item until the process is finished.
     * */
    private void installTtsDataIfMissingAndInitTtsIfNeccessary() {
        CheckBoxPreference ttsPref = getTtsPreferance();
        ttsPref.setEnabled(false);
        Intent i = new Intent(this, TtsCreator.class);
        // Only this path asks TtsCreator to install missing data. The re-check in
        // checkIfTtsIsStillInstalledAndInitTtsIfNeccessary starts it with no extra.
        i.putExtra(TtsCreator.EXTRA_INSTALL_DATA_IF_MISSING, true);
        startActivityForResult(i, TTS_CREATOR_INSTALL_DATA_REQUEST_CODE);
    }

    /**
     * The result arrives in onActivityResult, which enables the box again unless the engine is
     * still initializing.
     */
    private void checkIfTtsIsStillInstalledAndInitTtsIfNeccessary() {
        getTtsPreferance().setEnabled(false);
        Intent i = new Intent(this, TtsCreator.class);
        startActivityForResult(i, TTS_CREATOR_CHECK_DATA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set first, so the onResume that follows this result does not start another check.
        mTtsDataChecked = true;
        // While the engine is still initializing, the box stays disabled until onEngineInitialized
        // enables it.
        if (!getTtsController().isInitializing()) {
            getTtsPreferance().setEnabled(true);
        }
        // Only RESULT_DISABLED_TTS unchecks the box; other result codes leave its checked state
        // unchanged.
        if (resultCode == TtsCreator.RESULT_DISABLED_TTS) {
            getTtsPreferance().setChecked(false);
        }
    }

    /**
     * Fills the language list from the installed locales. If these are not known yet (null), it
     * shows a spinner, which onFetchedAllLanguages later dismisses before calling this method
     * again.
     */
    private void fillTtsLanguagesList() {
        String defLangCode = ((Aha)getApplicationContext()).getAhaEngine().getAhaSettings().getTtsLanguage();
        TtsController.TtsLocale currentLocale = null;
        List<TtsController.TtsLocale> langs = ((HeadsetEngine) ((Aha)getApplicationContext()).getAhaEngine()).getTtsController().getInstalledLanguages();
        if (langs != null) {
            // Names and values share the index i, so entry k of each array belongs to the same
            // locale.
            CharSequence[] langNames = new CharSequence[langs.size()];
            CharSequence[] langValues = new CharSequence[langs.size()];
            int i = 0;
            for (TtsController.TtsLocale locale : langs) {
                langNames[i] = locale.getDisplayName();
                langValues[i] = locale.toString();
                // The stored code must equal a locale's toString exactly. If several locales
                // match, the last one wins.
                if (locale.toString().compareTo(defLangCode) == 0) {
                    currentLocale = locale;
                }
                i++;
            }
            ListPreference langsPref = (ListPreference) findPreference(getString(R.string.language_speech_engine_pref));
            langsPref.setEntries(langNames);
            langsPref.setEntryValues(langValues);
            // With a match, the stored code is selected and its display name becomes the summary,
            // with line breaks changed to " / " (so "English\nUnited Kingdom" reads "English /
            // United Kingdom"). With no match, the value falls back to the UK locale string and
            // the summary is not changed.
            if (currentLocale != null) {
                langsPref.setValue(defLangCode);
                langsPref.setSummary(currentLocale.getDisplayName().replace("\n", " / "));
            } else {
                langsPref.setValue(new TtsController.TtsLocale(Locale.UK).toString());
            }
        } else if (mWaitingForLangsProgressBarDialog == null) {
            mWaitingForLangsProgressBarDialog = CentralizedProgressDialog.show(this, "", "");
        }
    }

    @Override
    public void onEngineInitialized() {
        // The callback can come from outside the UI thread, so preference changes are posted
        // through runOnUiThread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Checks and enables the box once the engine is ready, whichever path started it.
                getTtsPreferance().setChecked(true);
                getTtsPreferance().setEnabled(true);
                // Skips the list after a pause caused by anything other than the spinner; a
                // spinner-caused pause still fills it.
                if (!mIsPausedByOtherThanSpinner) {
                    fillTtsLanguagesList();
                }
            }
        });
    }

    @Override
    public void onEngineShutdown() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only a shutdown the user asked for by unchecking enables the box again. Other
                // shutdowns, such as the one in onDestroy, leave it alone.
                if (ttsEnablePrefWasUnchecked) {
                    ttsEnablePrefWasUnchecked = false;
                    getTtsPreferance().setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onFetchedAllLanguages(final boolean success) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Acts only while a spinner is waiting. On failure the spinner is still dismissed,
                // but the list stays empty.
                if (mWaitingForLangsProgressBarDialog != null) {
                    mWaitingForLangsProgressBarDialog.dismiss();
                    // Cleared so that a later fillTtsLanguagesList call can open a new spinner if
                    // the languages are still missing.
                    mWaitingForLangsProgressBarDialog = null;
                    if (success) {
                        fillTtsLanguagesList();
                    }
                }
            }
        });
    }
}
