package com.sonyericsson.j2.commands;

/**
 * Sent from AHA to the accessory to notify it of entering DFU mode.
 */
public class EnterDfuMode extends Command {

    /**
     * Constructs a new {@link EnterDfuMode}.
     */
    public EnterDfuMode() {
        // No payload is attached; the command id alone carries the request.
        super(COMMAND_ENTER_DFU_MODE);
    }
}
