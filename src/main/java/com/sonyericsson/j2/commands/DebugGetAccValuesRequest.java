/*
 * Header-only request with the debug id for reading accelerometer values.
 */
package com.sonyericsson.j2.commands;

public class DebugGetAccValuesRequest extends Command {

    public DebugGetAccValuesRequest() {
        super(Command.COMMAND_DEBUG_GET_ACC_VALUES_REQ);
    }
}
