/*
 * Builds a payload of a factory-default flag, a parameter count, and then one index/value byte
 * pair per parameter.
 */
package com.sonyericsson.j2.commands;

import java.util.HashMap;

public class DebugSetAccValues extends Command {

    public DebugSetAccValues(boolean useAhasFactoryDefault, HashMap<Integer, Integer> doubleKnockParams) {
        // Two bytes per parameter plus the flag and count bytes, so three parameters give an
        // 8-byte payload.
        super(COMMAND_DEBUG_SET_ACC_VALUES, doubleKnockParams.size() * 2 + 2);
        int index = 0;
        if (useAhasFactoryDefault) {
            data[index] = 1;
        }
        // The flag byte is left at zero when the default is not used, and the index moves past it
        // either way.
        index++;
        data[index++] = (byte)(doubleKnockParams.size());
        for (int i = 0; i < doubleKnockParams.size(); i++) {
            data[index++] = (byte)(i);
            // Looks up keys 0 to size-1, so the map must hold exactly those keys; each value keeps
            // only its low eight bits.
            data[index++] = (byte)(int)(doubleKnockParams.get(i));
        }
    }
}
