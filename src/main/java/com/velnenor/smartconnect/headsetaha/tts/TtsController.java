/*
 * Reads headset event text aloud through the Android TextToSpeech engine held in mTts. While each
 * utterance plays, it lowers music volume and raises system volume. speak() defers text while no
 * engine exists or it is still initializing, using a one-shot TtsEngineStateListener that fires
 * when notifyTtsEngineInitialized() runs. It then saves volume levels before queuing speech, and
 * the completion callback or stopSpeaking() restores them under the same lock, guarded by the
 * mIsSpeaking flag. getInstalledLanguages() probes every JVM locale against the engine and then
 * reapplies the configured language through setTtsLanguage(). shutdown() tears all of this down
 * and tells listeners.
 */
package com.velnenor.smartconnect.headsetaha.tts;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.content.Event;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public abstract class TtsController {
    /**
     * System volume used for the first utterance. After that, mLastLanceSystemVolume holds
     * whatever system level was in effect when the previous utterance ended.
     */
    private static final int DEFAULT_LANCE_SYSTEM_VOLUME = 5;

    /**
     * While true, speak() treats the engine as unusable and waits for the init notification.
     * shutdown() clears it.
     */
    protected boolean mIsInitializing;

    protected final Context mContext;

    /**
     * Id of the most recent speak() request, including one that was skipped or deferred.
     * shutdown() resets it to -1.
     */
    protected int mLatestTextId;

    protected final AhaSettings mAhaSettings;

    protected AudioManager mAudioManager;

    protected TextToSpeech mTts;

    /**
     * Parameters sent with every utterance, built by createEngine().
     */
    protected HashMap<String, String> mParams;

    /**
     * System-stream level saved before speaking and put back by restoreVolumeLevels().
     */
    protected int mLastPhoneSystemVolume;

    private int mLastLanceSystemVolume = DEFAULT_LANCE_SYSTEM_VOLUME;

    /**
     * True from the moment speech is queued until completion or stopSpeaking(). It stops levels
     * being saved twice or restored twice.
     */
    private boolean mIsSpeaking;

    /**
     * Until setIsA2dpSource(true) is called, every speak(int, String) call is dropped.
     */
    private boolean mIsA2dpSource;

    /**
     * Music-stream level saved before speaking.
     */
    private int mMusicVolume;

    /**
     * Init and shutdown notifications walk a clone of this list, so a listener can remove itself
     * in the middle of the loop.
     */
    private LinkedList<TtsEngineStateListener> mStateListeners = new LinkedList<TtsEngineStateListener>();

    /**
     * The single pending listener that replays a deferred speak(). It is null when nothing is
     * waiting.
     */
    private TtsEngineStateListener mSpeakAfterInitEngineStateListener;

    // Restores the volume levels once an utterance has been spoken.
    /* package */TextToSpeech.OnUtteranceCompletedListener utteranceCompletedListener =
            new TextToSpeech.OnUtteranceCompletedListener() {
        @Override
        public void onUtteranceCompleted(final String utteranceId) {
            // This callback may arrive on an engine thread, so it takes the controller lock, and
            // levels that stopSpeaking() already restored are not restored twice.
            synchronized (TtsController.this) {
                if (mIsSpeaking) {
                    mIsSpeaking = false;
                    restoreVolumeLevels();
                }
            }
        }
    };

    public TtsController(final AhaSettings ahaSettings, final Context context) {
        mAhaSettings = ahaSettings;
        mContext = context;
    }

    /**
     * Prepares shared state for speaking. It reuses the AudioManager or fetches it again after
     * shutdown() has nulled it, then builds fresh utterance parameters. Every utterance carries
     * the same id "1" and plays on the voice-call stream.
     */
    public void createEngine() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        }

        mParams = new HashMap<String, String>();
        mParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
        mParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                String.valueOf(AudioManager.STREAM_VOICE_CALL));
    }

    public synchronized void setIsA2dpSource(final boolean activated) {
        mIsA2dpSource = activated;
    }

    /**
     * Takes one of three paths. It drops the text when this phone is not the A2DP source, defers
     * it while no engine exists or the engine is initializing, or queues it. Deferral registers at
     * most one listener, which keeps the textId and text of the call that created it, so later
     * calls made while waiting only update mLatestTextId. On init, the listener removes itself and
     * calls speak() again, which re-checks all three conditions.
     */
    public synchronized void speak(final int textId, final String text) {
        mLatestTextId = textId;

        if (!mIsA2dpSource) {
            AhaLog.d("Skipped reading TTS since primary phone is not A2DP source on the accessory.");
        } else if (mTts == null || mIsInitializing) {
            if (mSpeakAfterInitEngineStateListener == null) {
                mSpeakAfterInitEngineStateListener = new TtsEngineStateListener() {
                    @Override
                    public void onEngineInitialized() {
                        removeEngineStateListener(this);
                        mSpeakAfterInitEngineStateListener = null;
                        TtsController.this.speak(textId, text);
                        AhaLog.d("Speaking [%d] %s", textId, text);
                    }

                    @Override
                    public void onEngineShutdown() {

                    }

                    @Override
                    public void onFetchedAllLanguages(final boolean success) {
                        
                    }
                };
                addEngineStateListener(mSpeakAfterInitEngineStateListener);
            }

            if (mTts == null) {
                // Only the missing-engine case calls createEngine(). An engine that is merely
                // initializing is left to finish.
                createEngine();
            }
        } else {
            mSpeakAfterInitEngineStateListener = null;
            // The volume change must come before the speak call, because the completion callback
            // restores whatever was saved here. While an utterance still plays, the levels saved
            // for it are kept.
            if (!mIsSpeaking) {
                adjustAndSaveVolumeLevels();
            }
            mIsSpeaking = true;
            // QUEUE_ADD appends to the queue instead of interrupting, so consecutive texts play in
            // order.
            mTts.speak(text, TextToSpeech.QUEUE_ADD, mParams);
        }
    }

    /**
     * Builds one string from the event and speaks it under getLwmId(). Header mode joins the
     * source's starting text, the display name and, unless the event was published now, the
     * formatted time. Full mode joins title and message. Null parts are skipped, so an event with
     * every part null is spoken as an empty string. Example: starting text "Mail", name "Inbox",
     * older event gives "Mail Inbox. <time>. ".
     */
    public void speak(final Event event, final boolean onlyEventHeader) {
        String text = "";

        if (onlyEventHeader) {
            String item;
            if ((item = event.getSource().getTtsStartingText()) != null) {
                text += item + " ";
            }
            if ((item = event.getDisplayName()) != null) {
                text += item + ". ";
            }
            if (!event.isPublishedNow()) {
                text += event.getFormattedPublishedTime(false) + ". ";
            }
        } else {
            String item;
            if ((item = event.getTitle()) != null) {
                text += item + ". ";
            }
            if ((item = event.getMessage()) != null) {
                text += item;
            }
        }

        speak(event.getLwmId(), text);
    }

    public int getLatestTextId() {
        return mLatestTextId;
    }

    /**
     * Saves the current system and music levels, then forces music to 1 and system to the level
     * remembered from the last utterance. Example: system 3 and music 10 become system 5 and music
     * 1 on the first utterance, with 3 and 10 saved. Flag 0 asks for no volume UI.
     */
    protected void adjustAndSaveVolumeLevels() {
        mLastPhoneSystemVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        mMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, mLastLanceSystemVolume, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        AhaLog.d("Lowering music volume from %d to 1 before TTS, raising system volume from %d to %d.",
                mMusicVolume, mLastPhoneSystemVolume, mLastLanceSystemVolume);
    }

    protected void restoreVolumeLevels() {
        // Reads the system level before restoring, so a change made during speech carries into the
        // next utterance. Example: if system was raised from 5 to 7 while speaking, 7 is used next
        // time and the saved 3 is put back now.
        mLastLanceSystemVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, mLastPhoneSystemVolume, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMusicVolume, 0);

        AhaLog.d("Restored system and music volume to %d and %d.", mLastPhoneSystemVolume, mMusicVolume);
    }

    public synchronized boolean isSpeaking() {
        return mIsSpeaking;
    }

    /**
     * Does nothing unless an engine exists and speech is flagged. The flag is cleared before
     * stop(), so a completion callback that arrives afterwards skips a second restore.
     */
    public synchronized void stopSpeaking() {
        if (mTts != null && isSpeaking()) {
            mIsSpeaking = false;
            mTts.stop();
            restoreVolumeLevels();
        }
    }

    /**
     * Stops speech first, so volumes are restored while the AudioManager is still held. It then
     * releases the engine and forgets the AudioManager so createEngine() fetches it again. It
     * drops any deferred speak, whose text is then never spoken, and finally notifies listeners.
     */
    public synchronized void shutdown() {
        stopSpeaking();
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
            AhaLog.d("TTS engine shut down.");
        }
        if (mAudioManager != null) {
            mAudioManager = null;
        }
        mLatestTextId = -1;
        mIsInitializing = false;
        removeEngineStateListener(mSpeakAfterInitEngineStateListener);
        mSpeakAfterInitEngineStateListener = null;
        notifyTtsEngineShutdown();
    }

    /**
     * True once an engine object exists, even if it is still initializing; see isInitializing().
     */
    public boolean isInitialized() {
        return mTts != null;
    }

    /**
     * Listeners may remove themselves while being notified, as the deferred-speak listener does.
     * For that reason the init and shutdown loops walk this shallow copy.
     */
    private LinkedList<TtsEngineStateListener> getObserversCopy() {
        return (LinkedList<TtsEngineStateListener>)mStateListeners
                .clone();
    }
    protected void notifyTtsEngineInitialized() {
        for (TtsEngineStateListener listener : getObserversCopy()) {
            listener.onEngineInitialized();
        }
    }

    protected void notifyTtsEngineShutdown() {
        for (TtsEngineStateListener listener : getObserversCopy()) {
            listener.onEngineShutdown();
        }
    }

    protected void notifyFetchedAllLanguages(final boolean success) {
        for (TtsEngineStateListener listener : mStateListeners) {
            listener.onFetchedAllLanguages(success);
        }
    }

    public void addEngineStateListener(final TtsEngineStateListener listener) {
        mStateListeners.add(listener);
    }

    public void removeEngineStateListener(final TtsEngineStateListener listener) {
        mStateListeners.remove(listener);
    }

    /**
     * Engine lifecycle callbacks. They run on whichever thread calls the notify methods.
     */
    public interface TtsEngineStateListener {
        public void onEngineInitialized();
        public void onEngineShutdown();
        public void onFetchedAllLanguages(final boolean succeeded);
    }

    public boolean isInitializing() {
        return mIsInitializing;
    }

    /**
     * Probes the engine with no engine name or label attached to the results.
     */
    public synchronized List<TtsLocale> getInstalledLanguages() {
        return getInstalledLanguages(null, null);
    }

    /**
     * Returns an empty list when there is no engine. Otherwise it stops speech, then sets each JVM
     * locale on the engine in turn. A locale is kept only when setLanguage returns a non-negative
     * code and the engine reports back the same language and country. Probing leaves the engine on
     * the last locale tried, so setTtsLanguage() reapplies the saved choice afterwards.
     */
    protected synchronized List<TtsLocale> getInstalledLanguages(final String engineName, final String engineLabel) {
        List<TtsLocale> installedLanguages = new LanguageList();

        if (mTts != null) {
            mTts.stop();

            for (Locale loc : Locale.getAvailableLocales()) {
                TtsLocale ttsLocale = new TtsLocale(loc);

                try {
                    // The result is ignored. This call only screens out locales that throw.
                    mTts.isLanguageAvailable(loc);
                } catch (IllegalArgumentException e) {
                    // Some locales throw IllegalArgumentExceptions when ask if available.
                    AhaLog.d("IllegalArgumentException for isLanguageAvailable.");
                    continue;
                }

                int res = mTts.setLanguage(loc);
                // LANG_MISSING_DATA and LANG_NOT_SUPPORTED are negative. Zero and above mean the
                // language, or also its country, is available.
                if (res >= 0) {
                    // Some languages incorrectly tell us they are available (when not) so
                    // compare if what we asked is reported.
                    TtsLocale newTtsLocale = new TtsLocale(mTts.getLanguage());
                    AhaLog.d("Locale was set to %s and returned %d, and resulted in %s.",
                            loc, res, newTtsLocale);

                    if (newTtsLocale.equals(ttsLocale)) {
                        AhaLog.d("Added supported locale, %s.", ttsLocale);
                        ttsLocale.setEngineInfo(engineName, engineLabel);
                        installedLanguages.add(ttsLocale);
                        AhaLog.d("Locale %s, res %d", loc, res);
                    }
                }
            }

            setTtsLanguage();
        }

        return installedLanguages;
    }

    /**
     * Applies the language saved in settings, in "language_COUNTRY" or "language" form. A null or
     * unparsable setting returns early and leaves the engine's language unchanged. Otherwise
     * English is used whenever the engine rejects the locale or reports a different one back. mTts
     * must be non-null.
     */
    protected synchronized void setTtsLanguage() {
        TtsLocale lang;
        try {
            lang = TtsLocale.parseLocaleString(mAhaSettings.getTtsLanguage());
        } catch (NullPointerException ex) {
            AhaLog.d(ex, "Failed parsing language string.");
            return;
        } catch (InvalidParameterException ex) {
            AhaLog.d(ex, "Failed parsing malformed language string.");
            return;
        }

        mTts.stop();
        int res = mTts.setLanguage(lang.getLocale());

        if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
            AhaLog.d("TTS locale %s (%s) missing or not supported. Current is: %s. Setting English as last resort.", lang.getDisplayName(), lang.toString(), mTts.getLanguage());
            mTts.setLanguage(Locale.ENGLISH);
        } else {
            TtsLocale newTtsLocale = new TtsLocale(mTts.getLanguage());
            AhaLog.d("Locale was set to %s and returned %d, and resulted in %s.",
                    lang, res, newTtsLocale);

            if (!newTtsLocale.equals(lang)) {
                mTts.setLanguage(Locale.ENGLISH);
                AhaLog.d("Setting English as fallback.");
            } else {
                AhaLog.d("TTS locale was set to %s (%s). Current is: %s.", lang.getDisplayName(), lang, mTts.getLanguage());
            }
        }
    }

    /**
     * Wraps a Locale reduced to language and country, so any variant is dropped on construction.
     * It can also carry an engine name and label for display.
     */
    public static class TtsLocale {
        private Locale mLocale;

        private String mEngineName;

        private String mEngineLabel;

        public TtsLocale(final Locale locale) {
            Locale whatLocale = locale;
            if (locale == null) {
                whatLocale = new Locale("???", "???");
            }
            setLocale(whatLocale.getLanguage(), whatLocale.getCountry());
        }

        private TtsLocale(final String language, final String country) {
            setLocale(language, country);
        }

        private TtsLocale(final String language) {
            setLocale(language, "");
        }

        private void setLocale(final String language, final String country) {
            mLocale = new Locale(language, country);
        }

        /**
         * Splits on "_". "en_US" gives language en and country US, "en" gives language only, and
         * three or more parts keep only the language. Throws NullPointerException for null and
         * InvalidParameterException when the split yields no parts, as for "_". setTtsLanguage
         * catches both.
         */
        protected static TtsLocale parseLocaleString(String languageString) {
            if (languageString == null) {
                throw new NullPointerException("Language string was null.");
            }

            String[] langParts = languageString.split("_");
            if (langParts.length < 1) {
                throw new InvalidParameterException(String.format("Language string was malformed, %s.", languageString));
            }

            String languageCode = langParts[0];
            TtsLocale locale;
            if (langParts.length == 2) {
                String countryCode = langParts[1];
                locale = new TtsLocale(languageCode, countryCode);
            } else {
                locale = new TtsLocale(languageCode);
            }

            return locale;
        }

        @Override
        public boolean equals(final Object o) {
            // Compares ISO3 language and country codes. An argument that is not a TtsLocale takes
            // the ClassCastException path and compares unequal.
            boolean same = false;
            try {
                TtsLocale ttsLocale = (TtsLocale)o;

                Locale loc = ttsLocale.mLocale;

                if (loc.getISO3Language().equals(mLocale.getISO3Language())
                        && loc.getISO3Country().equals(mLocale.getISO3Country())) {
                    same = true;
                }
            } catch (ClassCastException e) {
                same = false;
            }

            return same;
        }

        public Locale getLocale() {
            return mLocale;
        }

        @Override
        public String toString() {
            return mLocale.toString();
        }

        /**
         * Produces, for example, "English (United States)" in the device's display language. The
         * country part is left out when empty, and the engine label goes on a second line when one
         * was set.
         */
        public String getDisplayName() {
            StringBuilder displayName = new StringBuilder();

            displayName.append(capitalize(mLocale.getDisplayLanguage()));

            String displayCountry = mLocale.getDisplayCountry();
            if (displayCountry != null && displayCountry.length() > 0) {
                displayName.append(" (").append(displayCountry).append(")");
            }

            if (mEngineLabel != null) {
                displayName.append("\n").append(mEngineLabel);
            }

            return displayName.toString();
        }

        /**
         * Uppercases only the first character, since some display languages come back lowercase;
         * "anglais" becomes "Anglais". Empty input is returned as is.
         */
        private String capitalize(final String s) {
            return (s.length() == 0) ? s
                    : (s.substring(0, 1).toUpperCase() + s.substring(1));
        }

        public void setEngineInfo(final String engineName, final String engineLabel) {
            mEngineName = engineName;
            mEngineLabel = engineLabel;
        }

        public String getEngineName() {
            return mEngineName;
        }
    }

    static /* package */class LanguageList extends LinkedList<TtsLocale> {
        private static final long serialVersionUID = 5557599386742995815L;

        /**
         * Removes any entry equal to the bare language, then appends unless an equal entry is
         * present, and returns whether it appended. Example: with "en" listed, adding "en_US"
         * removes "en" and appends "en_US"; adding "en_US" again changes nothing. Adding "en"
         * after "en_US" still appends "en", because their ISO3 countries differ.
         */
        @Override
        public boolean add(final TtsLocale ttsLoc) {
            boolean added = false;

            // Remove any possible related sub-locale.
            TtsLocale languageLocaleWithoutCountry =
                    new TtsLocale(new Locale(ttsLoc.mLocale.getLanguage()));
            this.remove(languageLocaleWithoutCountry);

            if (!contains(ttsLoc)) {
                AhaLog.d("Adding %s", ttsLoc);
                added = super.add(ttsLoc);
            }

            return added;
        }
    }
}
