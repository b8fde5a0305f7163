/*
 * Header-only command carrying the call-log selection id, with length zero.
 */
package com.sonyericsson.j2.commands;

public class CallLogSelect extends Command {

    /**
     * Creates the command.
     */
    public CallLogSelect() {
        super(COMMAND_CALLLOG_SELECT);
    }
}
