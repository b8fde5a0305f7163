package com.sonyericsson.j2.commands;

/**
 * Signals a reboot after FOTA.
 */
public class FotaReboot extends Command {
    /**
     * Constructs a new {@link FotaReboot}.
     */
    public FotaReboot() {
        // No payload is attached; the numeric id alone identifies this command.
        super(128);
    }
}
