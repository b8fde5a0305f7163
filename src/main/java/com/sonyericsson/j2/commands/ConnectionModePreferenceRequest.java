/*
 * Asks for a preference value using a two-byte payload; the second byte names the connection-mode
 * preference and the first stays zero.
 */
package com.sonyericsson.j2.commands;

public class ConnectionModePreferenceRequest extends Command {

    public ConnectionModePreferenceRequest() {
        super(Command.COMMAND_PREFERENCE_REQ, 2);
        data[1] = PreferenceCommand.PREFERENCE_CONNECTION_MODE;
    }
}
