/*
 * Widget count request that carries only its command identifier.
 */
package com.sonyericsson.j2.commands;

/**
 * Widget count request.
 *
 */
public class WidgetCountRequest extends Command {
    /**
     * Constructor.
     */
    public WidgetCountRequest() {
        super(COMMAND_WIDGET_COUNT_REQ);
    }
}
