package com.sonyericsson.j2.commands;

/**
 * Queries an individual firmware configuration by id.
 *
 */
public class FirmwareConfigZeroRequest extends Command {
    /**
     * Constructs a "FirmwareConfigZeroRequest" command.
     *
     * @param fwCfgId the firmware configuration id
     */
    public FirmwareConfigZeroRequest(final int fwCfgId) {
        super(COMMAND_FW_CONFIG_ZERO_REQUEST, 1);
        // Only the low byte of the id is sent: 256 would go out as 0.
        this.data[0] = (byte)(fwCfgId);
    }
}
