/*
 * Provides a list preference whose only choice is "Engine 1", which serves as both the shown entry
 * and the stored value.
 */
package com.velnenor.smartconnect.headsetaha.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference offering a single placeholder speech engine entry.
 *
 */
public class SpeechEnginePreferences extends ListPreference{

    /**
     * This constructor sets no entries. Only the attribute-set constructor, which XML inflation
     * uses, gets the single choice.
     */
    public SpeechEnginePreferences(Context context) {
        super(context);
    }

    public SpeechEnginePreferences(Context context, AttributeSet attrs) {
        super(context, attrs);

        CharSequence[] entries = new CharSequence[1];
        CharSequence[] entryValues = new CharSequence[1];

        entries[0] = "Engine 1";
        entryValues[0] = "Engine 1";

        setEntries(entries);
        setEntryValues(entryValues);
    }

}
