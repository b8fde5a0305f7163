/*
 * Base for every protocol message: it holds a command id, a payload length and the payload bytes,
 * and writes them as a frame of one id byte, a two-byte big-endian length and then the payload.
 * Outgoing subclasses fill data in their constructors, while incoming ones parse a received frame
 * whose payload starts at DATA_START_INDEX. toByteArray and writeToStream both write the header
 * first and then whatever getData returns, so an override of getData changes what is sent; onSent
 * runs after the payload has been written. toString builds one uniform log line from the class
 * name, the length and details that each subclass supplies.
 */
package com.sonyericsson.j2.commands;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

public class Command {

    /**
     * Command ids. The header writes each one through (byte)id, so every value here, up to 255 and
     * including 0xB1, fits in the single id byte.
     */
    public static final int COMMAND_PING = 0;
    public static final int COMMAND_ACK = 1;
    public static final int COMMAND_NAK = 2;
    public static final int COMMAND_TIME_NOTIFICATION = 4;
    public static final int COMMAND_VERSION_REQUEST = 7;
    public static final int COMMAND_VERSION_RESPONSE = 8;
    public static final int COMMAND_PROTOCOL_VERSION = 10;
    public static final int COMMAND_LEVEL_INVALIDATE = 11;
    public static final int COMMAND_ENTER_DFU_MODE = 12;
    public static final int COMMAND_FW_UPGRADE_NEEDED_NOTIFICATION = 13;
    public static final int COMMAND_KILL_AHA = 14;
    public static final int COMMAND_APP_COUNT_REQ = 32;
    public static final int COMMAND_APP_COUNT_RSP = 33;
    public static final int COMMAND_APP_NAME_REQ = 34;
    public static final int COMMAND_APP_NAME_RSP = 35;
    public static final int COMMAND_APP_ICON_REQ = 36;
    public static final int COMMAND_APP_ICON_RSP = 37;
    public static final int COMMAND_APP_SELECT = 38;
    public static final int COMMAND_CALLLOG_SELECT = 39;
    public static final int COMMAND_OPEN_APP_START_REQ = 48;
    public static final int COMMAND_OPEN_APP_START_RSP = 49;
    public static final int COMMAND_OPEN_APP_TOUCH = 50;
    public static final int COMMAND_OPEN_APP_STOP_REQ = 51;
    public static final int COMMAND_OPEN_APP_STOP = 52;
    public static final int COMMAND_OPEN_APP_IMAGE = 53;
    public static final int COMMAND_OPEN_APP_IMAGE_ACK = 54;
    public static final int COMMAND_OPEN_APP_VIBRATE = 55;
    public static final int COMMAND_OPEN_APP_SENSOR_START = 56;
    public static final int COMMAND_OPEN_APP_SENSOR_STOP = 57;
    public static final int COMMAND_OPEN_APP_ACCELERATION = 58;
    public static final int COMMAND_OPEN_APP_LIGHT_SENSOR = 59;
    public static final int COMMAND_OPEN_APP_KEYEVENT = 60;
    public static final int COMMAND_OPEN_APP_SET_SCREENSTATE = 61;
    public static final int COMMAND_OPEN_APP_BATTERY_SENSOR = 62;
    public static final int COMMAND_OPEN_APP_SET_SWIPE_MODE = 63;
    public static final int COMMAND_OPEN_APP_CLEAR_SCREEN = 0xB1;

    public static final int COMMAND_DEBUG_MESSAGE = 208;
    public static final int COMMAND_DEBUG_SET_ACC_VALUES = 221;
    public static final int COMMAND_DEBUG_GET_ACC_VALUES_REQ = 222;
    public static final int COMMAND_DEBUG_GET_ACC_VALUES_RSP = 223;
    public static final int COMMAND_FW_CONFIG_REQUEST = 224;
    public static final int COMMAND_FW_CONFIG_RESPONSE = 225;
    public static final int COMMAND_FW_CONFIG_ZERO_REQUEST = 226;
    public static final int COMMAND_PAIRED_DEVICES_REQUEST = 227;
    public static final int COMMAND_PAIRED_DEVICES_RESPONSE = 228;
    public static final int COMMAND_LEVEL_NOTIFICATION = 6;
    public static final int COMMAND_EVENT_LEVEL_START = 64;
    public static final int COMMAND_EVENT_COUNT_REQ = 65;
    public static final int COMMAND_EVENT_COUNT_RSP = 66;
    public static final int COMMAND_EVENT_BACKGROUND_REQ = 67;
    public static final int COMMAND_EVENT_BACKGROUND_RSP = 68;
    public static final int COMMAND_EVENT_ICON_REQ = 69;
    public static final int COMMAND_EVENT_ICON_RSP = 70;
    public static final int COMMAND_EVENT_IMAGE_REQ = 71;
    public static final int COMMAND_EVENT_IMAGE_RSP = 72;
    public static final int COMMAND_EVENT_TEXT_BLOCK_COUNT_REQ = 75;
    public static final int COMMAND_EVENT_TEXT_BLOCK_COUNT_RSP = 76;
    public static final int COMMAND_EVENT_TEXT_BLOCK_REQ = 77;
    public static final int COMMAND_EVENT_TEXT_BLOCK_RSP = 78;
    public static final int COMMAND_EVENT_TIME_REQ = 79;
    public static final int COMMAND_EVENT_TIME_RSP = 80;
    public static final int COMMAND_EVENT_DISPLAY_NAME_REQ = 81;
    public static final int COMMAND_EVENT_DISPLAY_NAME_RSP = 82;
    public static final int COMMAND_EVENT_READ = 83;
    public static final int COMMAND_EVENT_ACTION_BUTTONS_COUNT_REQ = 84;
    public static final int COMMAND_EVENT_ACTION_BUTTONS_COUNT_RSP = 85;
    public static final int COMMAND_EVENT_ACTION_BUTTON_TEXT_REQ = 86;
    public static final int COMMAND_EVENT_ACTION_BUTTON_TEXT_RSP = 87;
    public static final int COMMAND_EVENT_ACTION_BUTTON_SELECT = 88;
    public static final int COMMAND_EVENT_TTS = 89;
    public static final int COMMAND_EVENT_IS_UNREAD_REQ = 90;
    public static final int COMMAND_EVENT_IS_UNREAD_RSP = 91;
    public static final int COMMAND_EVENT_LEVEL_UPDATE = 192;
    public static final int COMMAND_NOTIFICATION = 96;
    public static final int COMMAND_NOTIFICATION_ICON_REQ = 97;
    public static final int COMMAND_NOTIFICATION_ICON_RSP = 98;
    public static final int COMMAND_NOTIFICATION_STANDBY_IMAGE_REQ = 99;
    public static final int COMMAND_NOTIFICATION_STANDBY_IMAGE_RSP = 100;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_REQ = 101;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_RSP = 102;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_REQ = 103;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_RSP = 104;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_TIME_REQ = 105;
    public static final int COMMAND_NOTIFICATION_LATEST_EVENT_TIME_RSP = 106;
    public static final int COMMAND_NOTIFICATION_UNREAD_EVENTS_COUNT = 107;
    public static final int COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX = 108;
    public static final int COMMAND_NOTIFICATION_CLEAR_EVENTS = 109;
    public static final int COMMAND_NOTIFICATION_TOUCH = 111;
    public static final int COMMAND_PREFERENCE = 112;
    public static final int COMMAND_PREFERENCE_REQ = 113;
    public static final int COMMAND_CONTACT_INFO_NAME_REQ = 144;
    public static final int COMMAND_CONTACT_INFO_NAME_RSP = 145;
    public static final int COMMAND_MEDIA_INFO_SONG_TITLE = 148;
    public static final int COMMAND_MEDIA_INFO_ARTIST_NAME = 149;
    public static final int COMMAND_WIDGET_COUNT_REQ = 16;
    public static final int COMMAND_WIDGET_COUNT_RSP = 17;
    public static final int COMMAND_WIDGET_NAME_REQ = 18;
    public static final int COMMAND_WIDGET_NAME_RSP = 19;
    public static final int COMMAND_WIDGET_IMAGE_REQ = 20;
    public static final int COMMAND_WIDGET_IMAGE_RSP = 21;
    public static final int COMMAND_WIDGET_TOUCH = 22;
    public static final int COMMAND_WIDGET_INVALIDATE = 23;
    public static final int COMMAND_PAUSE_EXTENSION = 160;
    public static final int COMMAND_RESUME_EXTENSION = 161;
    public static final int COMMAND_BATTERY_LEVEL_NOTIFICATION = 186;
    public static final int COMMAND_SYNC_REQUEST = 254;
    public static final int COMMAND_SYNC_RESPONSE = 255;

    /**
     * Values that are not ids and may be carried inside payloads: an error code, sensor rate
     * choices and widget touch kinds.
     */
    public static final int EXTRA_ERROR_CODE_AHA_BUSY = 2;
    public static final int DATA_SENSOR_RATE_FASTEST = 1;

    public static final int DATA_SENSOR_RATE_GAME = 2;

    public static final int DATA_SENSOR_RATE_NORMAL = 3;

    public static final int DATA_SENSOR_RATE_UI = 4;

    public static final int DATA_SENSOR_RATE_INTERRUPT = 5;

    public static final int DATA_WIDGET_TOUCH_SHORT_PRESS = 0;

    public static final int DATA_WIDGET_TOUCH_LONG_PRESS = 1;

    /**
     * Written as the first header byte.
     */
    protected int id;
    /**
     * Payload byte count written into the header; it is set apart from data, so any code that
     * replaces data must also update it.
     */
    protected int length;
    /**
     * Payload bytes, or null when there is none, in which case only the header is written.
     */
    protected byte[] data;
    /**
     * Offset of the payload in a received frame, after the id byte and the two length bytes.
     */
    protected static final int DATA_START_INDEX = 3;
    protected int requestCommandId;

    /**
     * Allocates a zero-filled payload of length bytes; a length of zero or less leaves data null,
     * so nothing follows the header.
     */
    public Command(int id, int length) {
        this.id = id;
        this.length = length;
        if (length > 0) {
            data = new byte[length];
        }
    }

    /**
     * Leaves length at 0 and data null; subclasses that parse a frame or assign data later must
     * set length themselves.
     */
    public Command(int id) {
        this.id = id;
    }

    /**
     * Serializes the command into memory; an IOException is only printed, and the bytes written up
     * to that point are returned.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            writeToStream(new DataOutputStream(baos));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public void writeHeaderToStream(OutputStream outputStream) throws IOException {
        // Example: id 33 with length 1 gives the bytes 21 00 01, because ByteBuffer writes the
        // short in big-endian order by default.
        ByteBuffer header = ByteBuffer.allocate(3);
        header.put((byte)id);
        // The cast keeps the low 16 bits, so a length of 70000 would be written as 4464.
        header.putShort((short)length);
        outputStream.write(header.array());
    }

    public void writeToStream(OutputStream outputStream) throws IOException {
        writeHeaderToStream(outputStream);

        // Calls getData() rather than reading the field, so subclass overrides decide the payload;
        // a null payload sends the header alone.
        byte[] data = getData();
        if (data != null) {
            outputStream.write(data);
        }
        // Reached only when the header and payload writes return without throwing.
        onSent();
    }

    /**
     * Can be overridden by subclass to invoke actions after the command has
     * been sent successfully.
     */
    protected void onSent() {
        // leave me empty
    }

    public int getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Formats the subclass template first and appends it, producing for example
     * "[AppCountResponse] LEN=1 COUNT=5".
     */
    protected String toString(String template, Object... args) {
        return String.format((Locale)null, // ensure reproducible behaviour
                "[%s] LEN=%d %s",
                this.getClass().getSimpleName(),
                length,
                String.format((Locale)null, // ensure reproducible behaviour
                        template,
                        args));
    }

    @Override
    public String toString() {
        byte[] data = getData();
        // Payloads shorter than 20 bytes are logged in hex; longer or null payloads log only the
        // class and length, followed by a trailing space.
        if (data != null && data.length < 20) {
            return toString("DATA=%s", bytesToHex(data));
        } else {
            return toString("");
        }
    }

    /**
     * Produces two upper-case hex digits per byte.
     */
    protected static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF stops sign extension; without it, byte -1 shifted right would
            // index far past the table instead of giving "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Writes each char's low eight bits into data from index 0, so 'A' becomes 65; data must
     * already exist and be at least str.length() bytes long.
     */
    public void setDataText(String str) {
        for (int i = 0; i < str.length(); i++) {
            data[i] = (byte)str.charAt(i);
        }
    }

    /**
     * Returns a view over a received frame for parsing: true starts at the payload (offset 3),
     * false starts at the length field (offset 1) so the caller can read the length first; both
     * views run to the end of the message.
     */
    protected ByteBuffer getByteBuffer(byte[] message, boolean wrappedBuffer) {
        if (wrappedBuffer) {
            return ByteBuffer.wrap(message, Command.DATA_START_INDEX, message.length - Command.DATA_START_INDEX);
        } else {
            return ByteBuffer.wrap(message, 1, message.length - 1);
        }
    }
}
