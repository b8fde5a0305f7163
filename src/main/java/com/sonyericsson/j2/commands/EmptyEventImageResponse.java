package com.sonyericsson.j2.commands;

/**
 * Signals to the accessory that no event image is available.
 */
public class EmptyEventImageResponse extends Command {
    /**
     * Constructs a new {@link EmptyEventImageResponse}.
     */
    public EmptyEventImageResponse() {
        // Zero-length payload, so no width or height bytes are sent, unlike EventImageResponse.
        super(COMMAND_EVENT_IMAGE_RSP, 0);
    }
}
