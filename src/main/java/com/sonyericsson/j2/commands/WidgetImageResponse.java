package com.sonyericsson.j2.commands;

/**
 * Response with requested widget image.
 *
 */
public class WidgetImageResponse extends Command {

    /**
     * Constructor
     *
     * @param imageData image data in RGB 565 format
     */
    public WidgetImageResponse(byte[] imageData) {
        super(COMMAND_WIDGET_IMAGE_RSP, imageData.length);
        // The caller's array is kept as the payload without copying.
        data = imageData;
    }
}
