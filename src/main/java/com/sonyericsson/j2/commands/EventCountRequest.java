package com.sonyericsson.j2.commands;

/**
 * Represents a request for the number of events handled by the event level on the smart
 * ear.
 */
public class EventCountRequest extends Command {
    /**
     * Constructs an "Event Count Request" command.
     */
    public EventCountRequest() {
        // No payload is attached; the command id alone forms the request.
        super(COMMAND_EVENT_COUNT_REQ);
    }
}
