/*
 * Header-only command carrying the resume-extension id, with length zero.
 */
package com.sonyericsson.j2.commands;

public class ControlResumeExtension extends Command {

    public ControlResumeExtension() {
        super(COMMAND_RESUME_EXTENSION);
    }
}
