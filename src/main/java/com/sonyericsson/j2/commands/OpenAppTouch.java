package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

/**
 * This command class is for handling phone to accessory touch command.
 *
 */
public class OpenAppTouch extends Command {
    private final OpenAppTouchPoint openAppTouchPoint;

    /**
     * Constructs from OAP byte array.
     *
     * @param data received data
     */
    public OpenAppTouch(byte[] data) {
        super(COMMAND_OPEN_APP_TOUCH);

        final ByteBuffer bb = getByteBuffer(data, true);
        // Four signed bytes are read in order: action, x, y, direction. An x of 200 on the wire
        // reads back as -56.
        final int action = bb.get();
        final int x = bb.get();
        final int y = bb.get();
        final int dir = bb.get();

        // The point's timestamp comes from the phone's clock when parsing happens, not from the
        // received bytes.
        openAppTouchPoint = new OpenAppTouchPoint(action, x, y, dir);
    }

    public OpenAppTouchPoint getOpenAppTouchPoint(){
        return openAppTouchPoint;
    }

    @Override
    public String toString() {
        return super.toString("ACTION=%d, X=%d, Y=%d, DIR=%d", openAppTouchPoint.getAction(), openAppTouchPoint.getX(), openAppTouchPoint.getY(), openAppTouchPoint.getDirection());
    }
}
