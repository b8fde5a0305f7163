package com.sonyericsson.j2.commands;

/**
 * Signals the end of FOTA mode.
 */
public class FotaDone extends Command {
    /**
     * Constructs a new {@link FotaDone}.
     */
    public FotaDone() {
        // No payload is attached; the numeric id alone identifies this command.
        super(129);
    }
}
