package com.sonyericsson.j2.commands;

/**
 * Sent to the accessory to set the text of the latest notification event. Text longer than
 * 255 bytes is cut and ends with an ellipsis.
 */
public class NotificationLatestEventTextResponse extends TextResponse {
    private static final int MAX_EVENT_BYTE_LENGTH = 255;
    private static final int MAX_DISPLAY_LENGTH_WITH_ELLIPSIS = MAX_EVENT_BYTE_LENGTH - 3;

    /**
     * Constructs a "Notification Latest Event Text Response" command.
     *
     * @param text the text
     */
    public NotificationLatestEventTextResponse(final String text) {
        super(COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_RSP, text);

        // Shorten text if longer than max events length.
        if (this.data.length > MAX_EVENT_BYTE_LENGTH) {
            // Keeps the first 255 bytes and overwrites the last three with dots, so a 300-byte
            // text becomes 252 bytes plus "...".
            final byte[] limitedData = new byte[MAX_EVENT_BYTE_LENGTH];
            System.arraycopy(this.data, 0, limitedData, 0, MAX_EVENT_BYTE_LENGTH);
            this.data = limitedData;
            this.data[MAX_DISPLAY_LENGTH_WITH_ELLIPSIS] = '.';
            this.data[MAX_DISPLAY_LENGTH_WITH_ELLIPSIS + 1] = '.';
            this.data[MAX_DISPLAY_LENGTH_WITH_ELLIPSIS + 2] = '.';
            // length must be reset to match the shortened array; a text of exactly 255 bytes is
            // left unchanged.
            this.length = data.length;
        }
    }
}
