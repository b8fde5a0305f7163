/*
 * Turns a raw preference response into a command object, choosing the command type by the
 * preference id byte.
 */
package com.sonyericsson.j2;

import com.sonyericsson.j2.commands.ConnectionModePreferenceCommand;
import com.sonyericsson.j2.commands.PreferenceCommand;

public class PreferenceResponseParser {
    public PreferenceCommand parse(byte[] data) {
        // The id is read from the byte at index 3, so data shorter than 4 bytes throws. An id with
        // no matching case returns null, so callers must check the result for null.
        int prefId = data[3];
        PreferenceCommand command;
        
        switch (prefId) {
        case PreferenceCommand.PREFERENCE_CONNECTION_MODE:
            // Connection mode preference
            command = new ConnectionModePreferenceCommand(data);
            break;
        default:
            command = null;
            break;
        }
        
        return command;
    }
}
