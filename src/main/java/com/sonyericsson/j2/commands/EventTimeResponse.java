package com.sonyericsson.j2.commands;

/**
 * Represents a response containing the time of the event specified in the original
 * {@link EventTimeRequest}.
 */
public class EventTimeResponse extends TextResponse {
    /**
     * Constructs a new {@link EventTimeResponse} with the given time text.
     *
     * @param eventTime
     *            the time text for the event
     */
    public EventTimeResponse(final String eventTime) {
        // The command code marks this text as the answer to an EventTimeRequest.
        super(COMMAND_EVENT_TIME_RSP, eventTime);
    }
}
