/*
 * Request for the application count; it has no payload, so only the header is written.
 */
package com.sonyericsson.j2.commands;

public class AppCountRequest extends Command {

    public AppCountRequest() {
        super(Command.COMMAND_APP_COUNT_REQ);
    }
}
