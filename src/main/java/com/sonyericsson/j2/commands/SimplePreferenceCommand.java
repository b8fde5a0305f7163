package com.sonyericsson.j2.commands;

/**
 * A command for changing the preferences on device.
 *
 */
public class SimplePreferenceCommand extends PreferenceCommand {

    private int mValue;

    /**
     * Constructor
     *
     * @param preference the preference id
     * @param value the value
     *
     * @see com.sonyericsson.j2.commands.PreferenceCommand for preference ids
     */
    public SimplePreferenceCommand(int preference, int value) {
        super(preference);
        mValue = value;
    }
    /**
     * Constructor
     *
     * @param preference the preference id
     * @param value the value
     *
     * @see com.sonyericsson.j2.commands.PreferenceCommand for preference ids
     */
    public SimplePreferenceCommand(int preference, boolean value) {
        // true is sent as 1 and false as 0.
        this(preference, value?1:0);
    }


    /**
     * @see com.sonyericsson.j2.commands.Command#getData()
     */
    @Override
    public byte[] getData() {
        // The bytes are rebuilt from the id and value on every call instead of using the data
        // array. Each value is cut to its low byte, so 256 is sent as 0.
        return new byte[] {(byte)getPreferenceId(), (byte)mValue};
    }

    /**
     * @return the preference value
     */
    protected int getValue() {
        return mValue;
    }
    /**
     * @see com.sonyericsson.j2.commands.Command#toString()
     */
    @Override
    public String toString() {
        return toString("PREFERENCE=%d VALUE=%s", getPreferenceId(), getValue());
    }

}
