package com.sonyericsson.j2.commands;

/**
 * Signals to the accessory that no event background is available.
 *
 */
public class EmptyEventBackgroundResponse extends Command {
    /**
     * Constructs a new {@link EmptyEventBackgroundResponse}.
     */
    public EmptyEventBackgroundResponse() {
        // Same command id as EventBackgroundResponse, but with a zero-length payload.
        super(COMMAND_EVENT_BACKGROUND_RSP, 0);
    }
}
