package com.sonyericsson.j2.commands;

/**
 * Crafted in AHA. Signals to the accessory to kill AHA.
 */
public class KillAha extends Command {
    /**
     * Constructs a "Kill AHA" command.
     */
    public KillAha() {
        // No payload is attached; the command id alone carries the request.
        super(COMMAND_KILL_AHA);
    }
}
