package com.sonyericsson.j2.commands;

/**
 * Request to stop the application.
 *
 */
public class OpenAppStopRequest extends Command {
    /**
     * Constructor.
     */
    public OpenAppStopRequest() {
        // Carries only the command id. This constructor sets no payload.
        super(COMMAND_OPEN_APP_STOP_REQ);
    }
}
