/*
 * Reply that carries the application count as its single payload byte.
 */
package com.sonyericsson.j2.commands;

public class AppCountResponse extends Command {

    private final int count;

    public AppCountResponse(int count) {
        super(COMMAND_APP_COUNT_RSP, 1);
        this.count = count;
        // The cast keeps only the low eight bits, so a count of 300 is sent as 44.
        data[0] = (byte)count;
    }

    @Override
    public String toString() {
        return super.toString("COUNT=%d", count);
    }
}
