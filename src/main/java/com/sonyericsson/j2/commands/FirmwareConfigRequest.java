package com.sonyericsson.j2.commands;

/**
 * Asks for firmware image versions.
 * <p/>
 * Answered by a firmware config response.
 */
public class FirmwareConfigRequest extends Command {
    /**
     * Constructs a "Firmware Config Request" command.
     */
    public FirmwareConfigRequest() {
        // No payload is attached; the command id alone forms the request.
        super(COMMAND_FW_CONFIG_REQUEST);
    }
}
