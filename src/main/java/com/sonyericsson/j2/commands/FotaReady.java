package com.sonyericsson.j2.commands;

/**
 * Signals that FOTA is ready.
 */
public class FotaReady extends Command {

    /**
     * Constructs a new {@link FotaReady}.
     */
    public FotaReady() {
        // No payload is attached; the numeric id alone identifies this command.
        super(135);
    }
}
