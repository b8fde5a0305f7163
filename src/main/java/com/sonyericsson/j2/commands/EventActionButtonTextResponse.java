package com.sonyericsson.j2.commands;

/**
 * Represents a response containing the text of an event action button.
 * <p/>
 * The parameter is an array of RGB565 pixel data.
 */
public class EventActionButtonTextResponse extends Command {
    /**
     * Constructs a new {@link EventActionButtonTextResponse} encoding the given RGB565 image data.
     *
     * @param rgb565imageData
     *            an RGB565-encoded bitmap
     */
    public EventActionButtonTextResponse(final byte[] rgb565imageData) {
        super(COMMAND_EVENT_ACTION_BUTTON_TEXT_RSP, rgb565imageData.length);
        // Despite the text name, the payload is a rendered RGB565 bitmap kept by reference, so
        // later changes to the array show here.
        this.data = rgb565imageData;
    }
}
