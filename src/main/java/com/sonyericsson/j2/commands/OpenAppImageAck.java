package com.sonyericsson.j2.commands;

/**
 * Application is finished with the display of an image.
 *
 */
public class OpenAppImageAck extends Command {
    /**
     * Constructor.
     */
    public OpenAppImageAck() {
        // Carries only the command id. No payload is set here.
        super(COMMAND_OPEN_APP_IMAGE_ACK);
    }
}
