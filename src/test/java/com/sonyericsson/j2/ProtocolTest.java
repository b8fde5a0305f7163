/*
 * Feeds raw bytes to Protocol.handleIncoming and checks the Commands delivered to its Handler. As
 * these tests lay it out, a frame is an id byte, then a two-byte length with the high byte first,
 * then that many payload bytes. Each complete frame becomes one Message, with the id in what and
 * the parsed Command in obj. The tests cover a frame split across calls, several frames in one
 * buffer, an empty payload and an unknown id.
 */
package com.sonyericsson.j2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sonyericsson.j2.commands.AppNameRequest;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.KillAha;
import com.sonyericsson.j2.commands.ProtocolVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Frames fed to {@link Protocol#handleIncoming} reach the Handler as Commands.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Messages in delivery order; the handler runs on the main looper, which feed() drains after
     * each call.
     */
    private final List<Message> received = new ArrayList<Message>();
    private Protocol protocol;

    @Before
    public void setUp() {
        protocol = new Protocol();
        protocol.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the Message once handleMessage
                // returns, which would clear its what and obj.
                received.add(Message.obtain(msg));
            }
        });
    }

    private void feed(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Values above 127 wrap to negative bytes here, the same bits the wire carries.
            bytes[i] = (byte) values[i];
        }
        protocol.handleIncoming(bytes, bytes.length);
        // Idling the main looper dispatches whatever handleIncoming posted, so received is up to
        // date when feed returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void frameSplitAcrossCallsArrivesOnceComplete() {
        // Id 10, length 0 then 2, and payload 0, 3 arrive over three calls; only the fifth byte
        // completes the frame, whose two payload bytes give version 3.
        feed(10, 0);
        feed(2, 0);
        assertTrue(received.isEmpty());
        feed(3);
        assertEquals(1, received.size());
        assertEquals(10, received.get(0).what);
        assertEquals(3, ((ProtocolVersion) received.get(0).obj).getProtocolVersion());
    }

    @Test
    public void severalFramesInOneBufferArriveInOrder() {
        // Two frames with id 34: length 2 with payload 5, 1 (app index 5, text and image
        // requested), then length 1 with payload 7.
        feed(34, 0, 2, 5, 1, 34, 0, 1, 7);
        assertEquals(2, received.size());
        AppNameRequest first = (AppNameRequest) received.get(0).obj;
        AppNameRequest second = (AppNameRequest) received.get(1).obj;
        assertEquals(5, first.getAppIndex());
        assertTrue(first.isTextImageRequested());
        assertEquals(7, second.getAppIndex());
    }

    @Test
    public void zeroLengthFrameIsCompleteAndNextByteStartsAFrame() {
        // 14, 0, 0 is complete with no payload, so 10 must be read as the next id rather than as
        // payload.
        feed(14, 0, 0, 10, 0, 2, 0, 3);
        assertEquals(2, received.size());
        assertTrue(received.get(0).obj instanceof KillAha);
        assertEquals(Command.COMMAND_PROTOCOL_VERSION, received.get(1).what);
    }

    @Test
    public void unknownIdIsDroppedAndStreamStaysInStep() {
        // Id 3 with length 2 is not a known command, but its payload 10, 0 is still skipped; it is
        // not read as a version frame, and 14, 0, 0 is parsed next.
        feed(3, 0, 2, 10, 0, 14, 0, 0);
        assertEquals(1, received.size());
        assertTrue(received.get(0).obj instanceof KillAha);
    }
}
