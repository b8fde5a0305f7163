/*
 * Stop command that carries only its command identifier and no payload.
 */
package com.sonyericsson.j2.commands;

/**
 * Stop command.
 *
 */
@SuppressWarnings("javadoc")
public class OpenAppStop extends Command {
    /**
     * Constructor.
     */
    public OpenAppStop() {
        super(COMMAND_OPEN_APP_STOP);
    }
}
