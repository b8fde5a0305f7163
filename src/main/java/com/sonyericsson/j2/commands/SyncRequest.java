package com.sonyericsson.j2.commands;

/**
 * Command sent when phone is requesting to synchronize connection.
 *
 */
public class SyncRequest extends Command {
    /**
     * Sync request.
     */
    public SyncRequest() {
        // Carries only the command id. No payload is set here.
        super(COMMAND_SYNC_REQUEST);
    }
}
