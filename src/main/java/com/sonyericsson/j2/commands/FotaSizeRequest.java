package com.sonyericsson.j2.commands;

/**
 * Asks for the firmware image size.
 * <p/>
 * Answered by a firmware image size response.
 */
public class FotaSizeRequest extends Command {
    /**
     * Constructs a "Fota Size Request" command.
     */
    public FotaSizeRequest() {
        // No payload is attached; the numeric id alone forms this request.
        super(130);
    }
}
