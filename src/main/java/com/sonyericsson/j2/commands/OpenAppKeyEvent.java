package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * Used to inform application about key event.
 *
 */
public class OpenAppKeyEvent extends Command {
    /** Long pressed. */
    public static final int OPEN_APP_KEY_EVENT_LONG_PRESS = 3;
    /** Call button. */
    public static final int OPEN_APP_KEY_EVENT_BUTTON_CALL = 4;

    private int buttonId;
    private int eventType;

    /**
     * Constructor for command from phone.
     *
     * @param data received data
     */
    public OpenAppKeyEvent(byte[] data) {
        super(COMMAND_OPEN_APP_KEYEVENT);

        final ByteBuffer bb = getByteBuffer(data, true);
        // Two bytes are read, button first and then event type. get() returns a signed byte, so
        // the values 128 to 255 come out negative.
        buttonId = bb.get();
        eventType = bb.get();
    }

    public int getButtonId() {
        return buttonId;
    }

    public int getEventType() {
        return eventType;
    }

    @Override
    public String toString() {
        return super.toString("BUTTON_ID=%d, EVENT_TYPE=%d", buttonId, eventType);
    }
}
