/*
 * Accessory reply to a start request, carrying only its command identifier.
 */
package com.sonyericsson.j2.commands;

/**
 * Accessory response.
 *
 */
public class OpenAppStartResponse extends Command {
    /**
     * Constructor.
     */
    public OpenAppStartResponse() {
        super(COMMAND_OPEN_APP_START_RSP);
    }
}
