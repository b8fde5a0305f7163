package com.sonyericsson.j2.commands;

/**
 * Represents a response to a {@link EventIconRequest} with the requested image data.
 */
public class EventIconResponse extends Command {
    /**
     * Constructs a new {@link EventIconResponse} with the given icon data.
     *
     * @param rgb565imageData
     *            an RGB565-encoded bitmap
     */
    public EventIconResponse(final byte[] rgb565imageData) {
        // The length comes from the array, so null throws here; the array is kept by reference.
        super(COMMAND_EVENT_ICON_RSP, rgb565imageData.length);
        this.data = rgb565imageData;
    }
}
