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
        super(226, 1);
        this.data[0] = (byte)(fwCfgId);
    }
}
