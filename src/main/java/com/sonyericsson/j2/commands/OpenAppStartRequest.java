package com.sonyericsson.j2.commands;

/**
 * Command for requesting to start app.
 *
 */
public class OpenAppStartRequest extends Command {
    /**
     * Constructor.
     */
    public OpenAppStartRequest() {
        // Carries only the command id. No payload is set by this constructor.
        super(COMMAND_OPEN_APP_START_REQ);
    }
}
