package com.sonyericsson.j2.commands;

/**
 * Represents a response to a {@link EventBackgroundRequest} with the requested image data.
 */
public class EventBackgroundResponse extends Command {
    /**
     * Constructs a new {@link EventBackgroundResponse} with the given RGB565 image
     * data.
     *
     * @param rgb565imageData
     *            an RGB565-encoded bitmap
     */
    public EventBackgroundResponse(final byte[] rgb565imageData) {
        // A null array throws NullPointerException here, and the length must match the array
        // assigned below.
        super(COMMAND_EVENT_BACKGROUND_RSP, rgb565imageData.length);
        this.data = rgb565imageData;
    }
}
