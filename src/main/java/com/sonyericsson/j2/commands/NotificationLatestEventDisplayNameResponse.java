package com.sonyericsson.j2.commands;

/**
 * Sent to the accessory to set the display name from the latest notification event.
 */
public class NotificationLatestEventDisplayNameResponse extends TextResponse {
    private final String mText;

    /**
     * Constructs a new {@link NotificationLatestEventDisplayNameResponse} with the specified text.
     *
     * @param text
     *            the display name for the event
     */
    public NotificationLatestEventDisplayNameResponse(final String text) {
        super(COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_RSP, text);
        // Stored only so toString can show the name; TextResponse builds the payload itself.
        mText = text;
    }

    @Override
    public String toString() {
        return super.toString("DISPLAY NAME=%s", mText);
    }
}
