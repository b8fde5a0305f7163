/*
 * Icon reply whose payload is the caller's RGB565 byte array, sent as it is after the header.
 */
package com.sonyericsson.j2.commands;

public class AppIconResponse extends Command {

    public AppIconResponse(byte[] rgb565imageData) {
        super(COMMAND_APP_ICON_RSP, rgb565imageData.length);
        data = rgb565imageData;
    }
}
