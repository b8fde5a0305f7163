package com.sonyericsson.j2.commands;

/**
 * Request for clearing the screen.
 *
 */
@SuppressWarnings("javadoc")
public class OpenAppClearScreen extends Command {
    /**
     * Constructor.
     */
    public OpenAppClearScreen() {
        // Carries only the command id. No payload is set here.
        super(COMMAND_OPEN_APP_CLEAR_SCREEN);
    }
}
