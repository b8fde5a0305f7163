/*
 * Manages text-to-speech on newer platforms, where several engines may be installed. Speaking uses
 * a single shared TextToSpeech in mTts, built by createEngine from the saved engine. A background
 * FetchAllLanguagesThread starts every engine in turn to build a sorted, cross-engine language
 * list, and it uses the same mTts field. A language change in the settings picks the engine
 * offering that language and rebuilds the engine. getInstalledLanguages returns the cached list,
 * or null while it starts a scan whose end is reported through notifyFetchedAllLanguages.
 */
package com.velnenor.smartconnect.headsetaha.tts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IcsAndBeyondTtsController extends TtsController implements
        TextToSpeech.OnInitListener {

    /**
     * Engines reported by the default engine during a scan. The list is cleared at the start of
     * each scan and then walked one engine at a time to collect languages.
     */
    private List<TextToSpeech.EngineInfo> mTtsEngines = new ArrayList<TextToSpeech.EngineInfo>();
    /**
     * Cached languages of all engines, sorted by display name. It is null until a scan finishes
     * and null again after shutdown, which makes getInstalledLanguages start a new scan.
     */
    private List<TtsLocale> mAllInstalledLanguages;

    /**
     * Scan in progress, or null. While a scan is set and no engine is saved, createEngine builds
     * no default engine, because the scan thread is using mTts.
     */
    private FetchAllLanguagesThread mFetchAllLanguagesThread;

    public IcsAndBeyondTtsController(AhaSettings ahaSettings, Context context) {
        super(ahaSettings, context);

        // Only a language change matters here. It may call for a different engine, so the engine
        // is rebuilt rather than just switched. Changes that arrive before init has finished are
        // ignored.
        mAhaSettings.addObserver(new AhaSettings.AhaSettingsObserver() {
            @Override
            public void onTtsLanguageChanged() {
                if (IcsAndBeyondTtsController.this.isInitialized()) {
                    /* Select the engine that provides the new language */
                    TtsLocale newLang = TtsLocale.parseLocaleString(mAhaSettings.getTtsLanguage());
                    // Looks for the new language in the cached cross-engine list; the first engine
                    // offering it wins. If none matches, or the list is not fetched yet, the saved
                    // engine is left as it is.
                    if (mAllInstalledLanguages != null) {
                        for (TtsLocale lang : mAllInstalledLanguages) {
                            if (newLang.getLocale().equals(lang.getLocale())) {
                                String engine = lang.getEngineName();
                                mAhaSettings.setTtsEngine(engine);
                                AhaLog.d("Setting default engine to %s.", engine);
                                break;
                            }
                        }
                    }
                    createEngine();
                }
            }

            @Override
            public void onTtsEnabledChanged() {
            }

            @Override
            public void onHideNameChanged() {
            }

            @Override
            public void onShowAeaInNewEventFlowChanged(String packageName) {
            }

            @Override
            public void onCallNotificationChanged() {
            }

            @Override
            public void onWidgetEnabledDisabled(String packageName) {
            }

            @Override
            public void onAeaEnabledDisabled(String packageName) {
            }
        });
    }

    @Override
    public synchronized void createEngine() {
        // The previous instance is released before it is replaced.
        if (mTts != null) {
            mTts.shutdown();
        }
        // onInit clears this flag once the engine starts successfully.
        mIsInitializing = true;
        String selectedEnginePackageName = mAhaSettings.getTtsEngine();
        AhaLog.d("Creating TTS engine %s.", selectedEnginePackageName);
        // With a saved package name, that engine is requested. With none and no scan running, the
        // platform default is used. With none while a scan runs, no new instance is made here.
        if (selectedEnginePackageName != null) {
            mTts = new TextToSpeech(mContext, this, selectedEnginePackageName);
        } else if (mFetchAllLanguagesThread == null) {
            mTts = new TextToSpeech(mContext, this);
        }
        super.createEngine();
    }

    @Override
    public synchronized void onInit(int status) {
        // A null mTts means shutdown happened before this callback arrived, so the result is
        // ignored. An engine that failed to start is shut down, so the next speak creates another.
        if (mTts != null && status != TextToSpeech.SUCCESS) {
            AhaLog.d("TTS engine failed to initialize.");
            shutdown();
        } else if (mTts != null) {
            AhaLog.d("TTS engine initialized.");
            // The language and completion listener are set before the flag is cleared and
            // listeners are notified, so listeners see a ready engine.
            setTtsLanguage();
            mTts.setOnUtteranceCompletedListener(utteranceCompletedListener);
            mIsInitializing = false;
            notifyTtsEngineInitialized();
        } else {
            AhaLog.d("TTS engine initialized, but was already shutdown.");
        }
    }

    @Override
    public synchronized List<TtsLocale> getInstalledLanguages() {
        // Null tells the caller that the list isn't known yet. The result arrives later through
        // notifyFetchedAllLanguages, which the scan calls when it ends.
        List<TtsLocale> installedLanguages = null;
        if (mAllInstalledLanguages == null) {
            // A scan already running is left to finish; it notifies every listener.
            if (mFetchAllLanguagesThread == null) {
                mFetchAllLanguagesThread = new FetchAllLanguagesThread();
                mFetchAllLanguagesThread.start();
            }
        } else {
            AhaLog.d("Returning %s installed TTS languages.", mAllInstalledLanguages.size());
            installedLanguages = mAllInstalledLanguages;
        }
        return installedLanguages;
    }

    /**
     * Reads the languages of one engine through the superclass, using its package name and label,
     * while mTts holds that engine.
     */
    private List<TtsLocale> getInstalledLanguagesForCurrentTts(TextToSpeech.EngineInfo engineInfo) {
        return super.getInstalledLanguages(engineInfo.name, engineInfo.label);
    }

    @Override
    public void shutdown() {
        // The reference is dropped before the thread stops, so the thread's own cleanup won't
        // clear a newer scan. Clearing the cache makes the next getInstalledLanguages scan again.
        if (mFetchAllLanguagesThread != null) {
            mFetchAllLanguagesThread.interrupt();
            mFetchAllLanguagesThread = null;
        }
        if (mAllInstalledLanguages != null) {
            mAllInstalledLanguages.clear();
            mAllInstalledLanguages = null;
        }
        super.shutdown();
    }

    /*
     * Initializes every installed TTS engine in turn and collects the languages each one supports.
     */
    private class FetchAllLanguagesThread extends Thread implements TextToSpeech.OnInitListener {

        /**
         * Milliseconds that each await waits for an engine's onInit.
         */
        private static final int TTS_ENGINE_INIT_TIMEOUT = 10000;

        /**
         * A latch with a count of one, recreated before each engine is created. The onInit of this
         * class then releases the matching await in run.
         */
        CountDownLatch mInitSignal;
        /**
         * Filled during the scan and copied to mAllInstalledLanguages only after every step has
         * run, so the cache never holds a partial list.
         */
        private List<TtsLocale> mTempAllInstalledLanguages;

        @Override
        public void run() {
            setName("FetchAllLanguagesThread");
            AhaLog.d("Started FetchAllLanguagesThread %s", this);
            try {
                // The steps depend on their order. The default engine must be up before it can
                // list the engines, then each engine is started alone to read its languages, and
                // last the saved engine is started for speaking.
                initDefaultEngine();
                AhaLog.d("Waiting for onInit from default engine.");
                // If the default engine doesn't answer, the whole scan is aborted, since no engine
                // list can be read without it.
                if (!mInitSignal.await(TTS_ENGINE_INIT_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    throw new ThreadAbortedException();
                }

                addInstalledEnginesToList();
                fetchInstalledLanguagesForAllEngines();
                initSavedTts();

                mAllInstalledLanguages = mTempAllInstalledLanguages;

            } catch (InterruptedException e) {
                // On an interrupt or abort, the engine currently held in mTts is shut down and the
                // cache isn't updated.
                shutdownTts();
                AhaLog.d("FetchAllLanguagesThread %s interrupted.", this);
            } catch (ThreadAbortedException e) {
                shutdownTts();
                AhaLog.d("FetchAllLanguagesThread %s aborted.", this);
            }
            // Once done, the thread no longer holds back createEngine or a new scan.
            synchronized (IcsAndBeyondTtsController.this) {
                // The check keeps a later scan, started after shutdown dropped this one, from
                // losing its reference.
                if (mFetchAllLanguagesThread == this) {
                    mFetchAllLanguagesThread = null;
                }
            }
            // Passes true only when a list is cached. A scan only starts when the cache is empty,
            // so an aborted or interrupted scan reports false.
            notifyFetchedAllLanguages(mAllInstalledLanguages != null);
            AhaLog.d("Stopped FetchAllLanguagesThread %s", this);
        }

        private synchronized void shutdownTts() {
            if (mTts != null) {
                mTts.shutdown();
            }
        }

        private synchronized void initDefaultEngine() {
            // Cleared so that a repeated scan doesn't list the same engines twice.
            mTtsEngines.clear();
            AhaLog.d("Initializing TTS default engine.");
            mInitSignal = new CountDownLatch(1);
            mTts = new TextToSpeech(mContext, this);
        }

        private synchronized void addInstalledEnginesToList() {
            // The engine list is read from the default engine, which is then released. Each engine
            // is started separately afterwards.
            List<TextToSpeech.EngineInfo> engineInfos = mTts.getEngines();
            mTts.shutdown();
            mTts = null;

            for (TextToSpeech.EngineInfo engineInfo : engineInfos) {
                mTtsEngines.add(engineInfo);
                AhaLog.d("Added TTS engine %s (%s).", engineInfo.name, engineInfo.label);
            }
        }

        private void fetchInstalledLanguagesForAllEngines() throws InterruptedException {
            mTempAllInstalledLanguages = new ArrayList<TtsLocale>();
            for (TextToSpeech.EngineInfo engineInfo : mTtsEngines) {
                String engine = engineInfo.name;
                // The engine is created under the controller lock, so it doesn't interleave with
                // createEngine or the controller's onInit on mTts.
                synchronized (IcsAndBeyondTtsController.this) {
                    AhaLog.d("Initializing TTS engine %s.", engine);
                    mInitSignal = new CountDownLatch(1);
                    mTts = new TextToSpeech(mContext, this, engine);
                }
                AhaLog.d("Waiting for onInit from %s.", engine);
                // An engine that does not answer within 10 s is skipped and contributes no
                // languages. Its instance is shut down and is replaced by the next engine.
                if (mInitSignal.await(TTS_ENGINE_INIT_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    synchronized (IcsAndBeyondTtsController.this) {
                        List<TtsLocale> installedLangs = getInstalledLanguagesForCurrentTts(engineInfo);
                        mTempAllInstalledLanguages.addAll(installedLangs);
                        AhaLog.d("Added %d languages for engine %s.", installedLangs.size(), engine);
                        // Each engine is released as soon as its languages are read, so at most
                        // one scan engine runs at a time.
                        mTts.shutdown();
                        mTts = null;
                        // The list is re-sorted after each engine, so languages from different
                        // engines end up interleaved by name.
                        sortLanguagesList();
                    }
                } else {
                    shutdownTts();
                }
            }
        }

        private void sortLanguagesList() {
            if (mTempAllInstalledLanguages != null) {
                Collections.sort(mTempAllInstalledLanguages, new Comparator<TtsLocale>() {
                    @Override
                    public int compare(TtsLocale t1, TtsLocale t2) {
                        // The comparison ignores case. For example, "english" sorts before
                        // "French", whereas a plain compareTo would put the upper-case "F" first.
                        return t1.getDisplayName().compareToIgnoreCase(t2.getDisplayName());
                    }
                });
            }
        }

        private void initSavedTts() throws InterruptedException {
            // Started last, so the scan leaves the controller holding the chosen engine, or the
            // default one when none is saved.
            String engine = mAhaSettings.getTtsEngine();
            synchronized (IcsAndBeyondTtsController.this) {
                mInitSignal = new CountDownLatch(1);
                if (engine != null) {
                    AhaLog.d("Initializing saved TTS engine %s.", engine);
                    mTts = new TextToSpeech(mContext, this, engine);
                } else {
                    AhaLog.d("No saved TTS engine. Initializing default engine.");
                    mTts = new TextToSpeech(mContext, this); // init default engine
                }
                // The controller speaks with this engine afterwards, so its completions must
                // restore the volume levels.
                mTts.setOnUtteranceCompletedListener(utteranceCompletedListener);
            }
            AhaLog.d("Waiting for onInit from %s.", engine);
            // The wait result isn't checked, so the language is applied once init finishes or the
            // timeout passes.
            mInitSignal.await(TTS_ENGINE_INIT_TIMEOUT, TimeUnit.MILLISECONDS);
            setTtsLanguage();
        }

        @Override
        public synchronized void onInit(int status) {
            // Both outcomes release the latch, so a failing engine ends the wait at once instead
            // of after the timeout.
            if (status == TextToSpeech.ERROR) {
                AhaLog.d("Error initializing engine.");
            } else {
                AhaLog.d("Successfully initialized engine.");
            }
            mInitSignal.countDown();
        }

        /**
         * Thrown when the default engine times out; run handles it the same way as an interrupt.
         */
        private class ThreadAbortedException extends Exception {
            private static final long serialVersionUID = 2050383823870048828L;

            public ThreadAbortedException() {
            }
        }
    }
}
