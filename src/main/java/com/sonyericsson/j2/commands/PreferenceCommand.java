package com.sonyericsson.j2.commands;

/**
 * The base class describing a preference command. All preference commands have an id. (The id defines the preference type that should be changed.)
 *
 */
public abstract class PreferenceCommand extends Command {
    /** Static call notifications preference id */
    public static final int PREFERENCE_CALL_NOTIFICATION = 0;
    /** Static show app list preference id */
    public static final int PREFERENCE_SHOW_APP_LIST = 1;
    /** Static clock type preference id */
    public static final int PREFERENCE_CLOCK_TYPE = 2;
    /** Static connection mode preference id */
    public static final int PREFERENCE_CONNECTION_MODE = 3;
    /** Static call log preference id */
    public static final int PREFERENCE_SHOW_CALL_LOG = 4;
    /** Static show new events preference id */
    public static final int PREFERENCE_SHOW_NEW_EVENTS = 5;

    /**
     * This id is the first payload byte that subclasses send. Only its low byte goes out.
     */
    private int mPreferenceId;

    /**
     * Constructor
     *
     * @param preferenceId the preference id for which this command is targeted.
     */
    public PreferenceCommand(int preferenceId) {
        // Declares a two-byte payload: preference id, then value. Subclasses such as
        // SimplePreferenceCommand produce those bytes, since this class writes none.
        super(COMMAND_PREFERENCE, 2);
        mPreferenceId = preferenceId;
    }

    /**
     * @return the preference id for which this command is targeted.
     */
    public int getPreferenceId() {
        return mPreferenceId;
    }
}
