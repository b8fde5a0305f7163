package com.sonyericsson.j2.commands;

/**
 * Represents a response containing the display name of the event specified in
 * the original {@link EventDisplayNameRequest}.
 */
public class EventDisplayNameResponse extends TextResponse {
    /**
     * Constructs a new {@link EventDisplayNameResponse} with the given display name.
     *
     * @param eventDisplayName
     *            the display name for the event
     */
    public EventDisplayNameResponse(final String eventDisplayName) {
        // This class only picks the command id; TextResponse builds the payload from the name.
        super(COMMAND_EVENT_DISPLAY_NAME_RSP, eventDisplayName);
    }
}
