package com.sonyericsson.j2.commands;

public class PairedDevicesRequest extends Command {


    /**
     * Constructor
     */
    public PairedDevicesRequest() {
        super(227, 1);
    }
}
