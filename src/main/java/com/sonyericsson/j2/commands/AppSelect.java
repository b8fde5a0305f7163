/*
 * Parses an application selection from a received frame, taking the index from the first payload
 * byte, message[3].
 */
package com.sonyericsson.j2.commands;

public class AppSelect extends Command {

    public int appIndex = 0;

    public AppSelect(byte[] message) {
        super(COMMAND_APP_SELECT);
        // Signed byte read, so indexes above 127 come out negative.
        appIndex = message[3];
    }

    public int getAppIndex() {
        return appIndex;
    }

    @Override
    public String toString() {
        return super.toString("APP_INDEX=%d", appIndex);
    }
}
