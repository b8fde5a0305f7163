/*
 * Parses an icon request from a received frame, taking the application index from the first
 * payload byte.
 */
package com.sonyericsson.j2.commands;

public class AppIconRequest extends Command {

    private final int appIndex;

    public AppIconRequest(byte[] message) {
        super(COMMAND_APP_ICON_REQ);
        // This is a signed byte, so indexes above 127 read as negative.
        appIndex = message[3];
    }

    public int getAppIndex() {
        return appIndex;
    }
}
