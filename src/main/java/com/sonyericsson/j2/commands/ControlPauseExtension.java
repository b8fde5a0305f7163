/*
 * Header-only command carrying the pause-extension id, with length zero.
 */
package com.sonyericsson.j2.commands;

/**
 * 0xA0 = extension pause
 */
public class ControlPauseExtension extends Command {

    public ControlPauseExtension() {
        super(COMMAND_PAUSE_EXTENSION);
    }
}
