/*
 * Paired-devices request that declares a one-byte payload and writes nothing into it.
 */
package com.sonyericsson.j2.commands;

public class PairedDevicesRequest extends Command {


    /**
     * Constructor
     */
    public PairedDevicesRequest() {
        super(COMMAND_PAIRED_DEVICES_REQUEST, 1);
    }
}
