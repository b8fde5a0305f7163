package com.sonyericsson.j2;

import com.sonyericsson.j2.commands.Command;

/**
 * Sends commands to the accessory.
 */
public interface AhaCommandSender {
    void sendCommand(Command command);
}
