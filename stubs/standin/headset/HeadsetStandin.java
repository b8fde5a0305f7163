/*
 * Stand-in for the headset accessory, for tests. It speaks the app's frame protocol (one id byte,
 * a two-byte big-endian length, then the payload; see com.sonyericsson.j2.Protocol) over a pair
 * of byte streams, such as a PipedOutputStream wired to the input of the app's Bluetooth socket
 * and that socket's output stream sink (Robolectric's ShadowBluetoothSocket). It runs no threads:
 * the test calls it.
 */
package standin.headset;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sonyericsson.j2.Protocol;
import com.sonyericsson.j2.commands.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends frames to the app and records the frames the app sends back.
 */
public class HeadsetStandin {

    private static final long POLL_INTERVAL_MS = 10;

    private final OutputStream toApp;
    private final InputStream fromApp;

    /** Every command the app has sent, in arrival order. */
    private final List<Command> received = new ArrayList<Command>();
    /** Received commands not yet returned by waitFor. */
    private final List<Command> untaken = new ArrayList<Command>();

    private final byte[] header = new byte[3];
    private int headerFilled;
    private byte[] payload;
    private int payloadFilled;

    /**
     * A command as the app sent it: its id and payload. The app's outgoing ids have no parsing
     * constructors, so frames are kept raw.
     */
    public static class AppCommand extends Command {
        public AppCommand(int id, byte[] payload) {
            super(id, payload.length);
            data = payload;
        }

        /**
         * @return the payload read as UTF-8 text (how TextResponse writes it)
         */
        public String getText() {
            return new String(data, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return toString("ID=%d DATA=%s", id, data.length < 20 ? bytesToHex(data) : "...");
        }
    }

    /**
     * @param toApp stream whose bytes the app reads (a PipedOutputStream wired to the socket's
     *            input stream)
     * @param fromApp stream holding what the app writes (ShadowBluetoothSocket.getOutputStreamSink())
     */
    public HeadsetStandin(OutputStream toApp, InputStream fromApp) {
        this.toApp = toApp;
        this.fromApp = fromApp;
    }

    /**
     * Sends one frame.
     *
     * @return the Command the app's Protocol makes of the frame, or null if it drops it
     */
    public Command send(int id, byte... data) throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(3 + data.length);
        frame.put((byte) id);
        frame.putShort((short) data.length);
        frame.put(data);
        return write(frame.array());
    }

    /**
     * Sends a command that serializes itself (for example AppCountRequest, FotaSizeRequest or
     * Ping). Commands built from received bytes keep no payload; send those with send(int, byte...).
     *
     * @return the Command the app's Protocol makes of the frame, or null if it drops it
     */
    public Command send(Command command) throws IOException {
        return write(command.toByteArray());
    }

    /**
     * Sends ProtocolVersion (10) with the version as a two-byte big-endian number.
     */
    public Command sendProtocolVersion(int protocolVersion) throws IOException {
        return send(Command.COMMAND_PROTOCOL_VERSION, (byte) (protocolVersion >> 8),
                (byte) protocolVersion);
    }

    /**
     * Sends VersionResponse (8) with the firmware version text.
     */
    public Command sendVersionResponse(String version) throws IOException {
        return send(Command.COMMAND_VERSION_RESPONSE, version.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The start of a session as a headset runs it: sends ProtocolVersion, waits for the app's
     * VersionRequest (7) and answers it with VersionResponse.
     *
     * @return true if the app asked for the version within the timeout
     */
    public boolean handshake(int protocolVersion, String version, long timeoutMs, Runnable pump)
            throws IOException, InterruptedException {
        sendProtocolVersion(protocolVersion);
        if (waitFor(Command.COMMAND_VERSION_REQUEST, timeoutMs, pump) == null) {
            return false;
        }
        sendVersionResponse(version);
        return true;
    }

    /**
     * The headset goes away: its end of the link closes.
     */
    public void hangUp() throws IOException {
        toApp.close();
    }

    /**
     * Reads what the app has written so far, without blocking.
     *
     * @return every command the app has sent, in arrival order
     */
    public synchronized List<Command> receive() throws IOException {
        int available;
        while ((available = fromApp.available()) > 0) {
            byte[] buffer = new byte[available];
            int read = fromApp.read(buffer, 0, available);
            for (int i = 0; i < read; i++) {
                take(buffer[i]);
            }
        }
        return new ArrayList<Command>(received);
    }

    /**
     * Waits for a command with the given id that an earlier waitFor has not returned yet.
     *
     * @param pump run between polls, for example {@code () -> shadowOf(getMainLooper()).idle()}
     *        so the app's main-thread handler answers; may be null
     * @return the command, or null when none came within the timeout
     */
    public synchronized Command waitFor(int id, long timeoutMs, Runnable pump)
            throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            receive();
            for (Command command : untaken) {
                if (command.getId() == id) {
                    untaken.remove(command);
                    return command;
                }
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            if (pump != null) {
                pump.run();
            }
            Thread.sleep(POLL_INTERVAL_MS);
        }
    }

    private Command write(byte[] frame) throws IOException {
        Command parsed = parseAsApp(frame);
        toApp.write(frame);
        toApp.flush();
        return parsed;
    }

    private void take(byte b) {
        if (payload == null) {
            header[headerFilled++] = b;
            if (headerFilled == 3) {
                payload = new byte[((header[1] & 255) << 8) + (header[2] & 255)];
                payloadFilled = 0;
            }
        } else {
            payload[payloadFilled++] = b;
        }
        if (payload != null && payloadFilled == payload.length) {
            AppCommand command = new AppCommand(header[0] & 255, payload);
            received.add(command);
            untaken.add(command);
            payload = null;
            headerFilled = 0;
        }
    }

    /**
     * Runs a frame through a Protocol of its own, whose Handler keeps the parsed commands
     * instead of queueing them.
     */
    private static Command parseAsApp(byte[] frame) {
        final List<Command> parsed = new ArrayList<Command>();
        Protocol protocol = new Protocol();
        protocol.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                parsed.add((Command) msg.obj);
                return true;
            }
        });
        protocol.handleIncoming(frame, frame.length);
        return parsed.isEmpty() ? null : parsed.get(0);
    }
}
