package com.sonyericsson.j2.commands;

/**
 * Represents a response signifying whether the event is unread.
 * <p/>
 * If the event is unread, response is {@code true}.
 * <p/>
 * If the event is read, response is {@code false}.
 */
public class EventIsUnreadResponse extends Command {

    private final boolean mIsUnread;

    /**
     * Constructs an "Event Is Unread Response" command.
     *
     * @param isRead
     *            true if the event is read
     */
    public EventIsUnreadResponse(final boolean isRead) {
        super(COMMAND_EVENT_IS_UNREAD_RSP, 1);
        // The parameter means read, so it is inverted; only the unread case writes 1, and the read
        // case leaves the byte untouched.
        this.mIsUnread = !isRead;
        if (mIsUnread) {
            data[0] = 1;
        }
    }

    @Override
    public String toString() {
        return super.toString("UNREAD=%s", mIsUnread);
    }
}
