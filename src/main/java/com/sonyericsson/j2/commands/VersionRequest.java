package com.sonyericsson.j2.commands;

/**
 *  Request the accessory version.
 *
 */
public class VersionRequest extends Command {
    /**
     * Constructor.
     */
    public VersionRequest() {
        // Declares one payload byte that this constructor leaves unwritten.
        super(COMMAND_VERSION_REQUEST, 1);
    }
}
