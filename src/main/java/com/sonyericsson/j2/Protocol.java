/*
 * Reassembles a byte stream into frames and turns each finished frame into a Command that is
 * posted to an Android Handler. A frame is a one-byte command id, a two-byte big-endian payload
 * length, then that many payload bytes. handleIncoming may get a frame split across several
 * buffers, so parser state lives in incomingDataVariables and carries over between calls.
 * protocolParse picks a Command subclass from the id. Commands reach the app only once setHandler
 * has supplied a Handler, and resetIncomingDataVariables throws away a partly received frame.
 */
package com.sonyericsson.j2;

import android.os.Handler;

import com.sonyericsson.j2.commands.AppCountRequest;
import com.sonyericsson.j2.commands.AppIconRequest;
import com.sonyericsson.j2.commands.AppNameRequest;
import com.sonyericsson.j2.commands.AppSelect;
import com.sonyericsson.j2.commands.BatteryLevelNotification;
import com.sonyericsson.j2.commands.CallLogSelect;
import com.sonyericsson.j2.commands.Command;
import com.sonyericsson.j2.commands.ContactInfoNameRequest;
import com.sonyericsson.j2.commands.ControlPauseExtension;
import com.sonyericsson.j2.commands.ControlResumeExtension;
import com.sonyericsson.j2.commands.DebugGetAccValuesResponse;
import com.sonyericsson.j2.commands.DebugMessage;
import com.sonyericsson.j2.commands.EventActionButtonSelect;
import com.sonyericsson.j2.commands.EventActionButtonTextRequest;
import com.sonyericsson.j2.commands.EventActionButtonsCountRequest;
import com.sonyericsson.j2.commands.EventBackgroundRequest;
import com.sonyericsson.j2.commands.EventCountRequest;
import com.sonyericsson.j2.commands.EventDisplayNameRequest;
import com.sonyericsson.j2.commands.EventIconRequest;
import com.sonyericsson.j2.commands.EventImageRequest;
import com.sonyericsson.j2.commands.EventIsUnreadRequest;
import com.sonyericsson.j2.commands.EventRead;
import com.sonyericsson.j2.commands.EventTextBlockCountRequest;
import com.sonyericsson.j2.commands.EventTextBlockRequest;
import com.sonyericsson.j2.commands.EventTimeRequest;
import com.sonyericsson.j2.commands.FirmwareConfigResponse;
import com.sonyericsson.j2.commands.FotaBlockRequest;
import com.sonyericsson.j2.commands.FotaDone;
import com.sonyericsson.j2.commands.FotaReady;
import com.sonyericsson.j2.commands.FotaSizeRequest;
import com.sonyericsson.j2.commands.KillAha;
import com.sonyericsson.j2.commands.LevelNotification;
import com.sonyericsson.j2.commands.NotificationClearEvents;
import com.sonyericsson.j2.commands.NotificationCurrentEventIndex;
import com.sonyericsson.j2.commands.NotificationIconRequest;
import com.sonyericsson.j2.commands.NotificationLatestEventDisplayNameRequest;
import com.sonyericsson.j2.commands.NotificationLatestEventTextRequest;
import com.sonyericsson.j2.commands.NotificationLatestEventTimeRequest;
import com.sonyericsson.j2.commands.NotificationStandbyImageRequest;
import com.sonyericsson.j2.commands.NotificationTouchEvent;
import com.sonyericsson.j2.commands.OpenAppAcceleration;
import com.sonyericsson.j2.commands.OpenAppBatterySensor;
import com.sonyericsson.j2.commands.OpenAppImageAck;
import com.sonyericsson.j2.commands.OpenAppKeyEvent;
import com.sonyericsson.j2.commands.OpenAppLightSensor;
import com.sonyericsson.j2.commands.OpenAppStartResponse;
import com.sonyericsson.j2.commands.OpenAppStopRequest;
import com.sonyericsson.j2.commands.OpenAppTouch;
import com.sonyericsson.j2.commands.PairedDevicesResponse;
import com.sonyericsson.j2.commands.Ping;
import com.sonyericsson.j2.commands.ProtocolVersion;
import com.sonyericsson.j2.commands.TtsChangeEvent;
import com.sonyericsson.j2.commands.VersionResponse;
import com.sonyericsson.j2.commands.WidgetCountRequest;
import com.sonyericsson.j2.commands.WidgetImageRequest;
import com.sonyericsson.j2.commands.WidgetNameRequest;
import com.sonyericsson.j2.commands.WidgetTouchEvent;

import java.util.ArrayList;

public class Protocol {

    public static final int PROTOCOL_VERSION = 3;
    
    /**
     * Parser state that survives between handleIncoming calls, so a frame cut off at the end of
     * one buffer carries on with the first byte of the next buffer.
     */
    private static class IncomingDataVariables {
        /**
         * Starts at CMD so the first byte ever seen, and the first byte after each finished frame,
         * is read as a command id.
         */
        public IncomingState state = IncomingState.CMD;
        public byte cmd;
        /**
         * The raw length bytes are kept, not just the combined length, because they are copied
         * back into the frame header at message[1] and message[2].
         */
        public byte len1;
        public byte len2;
        /**
         * After LENGTH2 this is the full payload length. During DATA it counts down the bytes
         * still missing, so reaching 0 marks the frame as complete.
         */
        public int dataLength;
        /**
         * Whole frame including the three-byte header. It is allocated once the length is known
         * and passed unchanged to protocolParse.
         */
        public byte[] message;
        /**
         * Next write index in message. It starts at 3, right after the header, when payload
         * reading begins.
         */
        public int dataPos;

        /**
         * Puts the parser back to waiting for a command id. It nulls message, so it must run only
         * after the finished frame has been parsed.
         */
        public void resetVariables() {
            state = IncomingState.CMD;
            cmd = 0x00;
            len1 = 0x00;
            len2 = 0x00;
            dataLength = 0;
            message = null;
            dataPos = 0;
        }

    }

    /**
     * Only one instance exists per Protocol object, so every buffer passed to handleIncoming feeds
     * the same frame in progress.
     */
    private IncomingDataVariables incomingDataVariables = new IncomingDataVariables();

    /**
     * One state per frame position: the id byte, the high length byte, the low length byte, then
     * the payload bytes.
     */
    private enum IncomingState {
        CMD, LENGTH1, LENGTH2, DATA
    }
    
    /**
     * Target for parsed commands. It stays null until setHandler is called, and while it is null
     * handleIncoming parses commands but does not deliver them.
     */
    private Handler protocolHandler;

    public void setHandler(final Handler handler) {
        protocolHandler = handler;
    }

    /**
     * Discards any half-built frame so the next byte received is taken as a new command id rather
     * than as payload or length.
     */
    public void resetIncomingDataVariables() {
        incomingDataVariables.resetVariables();
    }

    /**
     * Consumes the first length bytes of buffer one at a time through the state machine; length
     * must not exceed buffer.length. Example: 0x10 0x00 0x02 0xAA 0xBB gives cmd 0x10, dataLength
     * 2, a 5-byte message, then two DATA bytes that bring dataLength to 0 and trigger parsing. If
     * only the first four bytes arrive, parsing waits in DATA for the next call.
     */
    public void handleIncoming(byte[] buffer, final int length) {

        // Commands are collected here and posted only after the whole buffer is processed, in the
        // order their frames finished.
        final ArrayList<Command> incomingCommands = new ArrayList<Command>();

        for (int i = 0; i < length; i++) {
            final byte b = buffer[i];

            switch (incomingDataVariables.state) {
                case CMD:
                    incomingDataVariables.cmd = b;
                    incomingDataVariables.state = IncomingState.LENGTH1;
                    break;
                case LENGTH1:
                    incomingDataVariables.len1 = b;
                    // The & 255 undoes sign extension before the shift. For example, byte 0x81 is
                    // -127 as a Java byte, becomes 129, and 129 << 8 gives 33024. This byte is the
                    // high half of the length.
                    incomingDataVariables.dataLength = (buffer[i] & 255) << 8;
                    incomingDataVariables.state = IncomingState.LENGTH2;
                    break;
                case LENGTH2:
                    incomingDataVariables.len2 = b;
                    // Adds the low byte to give the full length, from 0 to 65535. For example,
                    // 0x01 then 0x04 gives 256 + 4 = 260, so message gets 263 bytes.
                    incomingDataVariables.dataLength += (buffer[i] & 255);
                    // Room for the three header bytes plus the payload, because the command
                    // constructors are given the complete frame, header included.
                    incomingDataVariables.message = new byte[incomingDataVariables.dataLength + 3];
                    incomingDataVariables.message[0] = incomingDataVariables.cmd;
                    incomingDataVariables.message[1] = incomingDataVariables.len1;
                    incomingDataVariables.message[2] = incomingDataVariables.len2;
                    // A zero-length frame is complete right away. Waiting for DATA would wrongly
                    // treat the next frame's id byte as payload.
                    if (incomingDataVariables.dataLength > 0) {
                        incomingDataVariables.dataPos = 3;
                        incomingDataVariables.state = IncomingState.DATA;
                    } else {
                        // no payload, the message is already complete

                        // parse message!
                        final Command cmd = protocolParse(incomingDataVariables.message,
                                incomingDataVariables.message.length);
                        // A null result means an unknown id or a failed parse. That frame is
                        // dropped and reading carries on with the next byte.
                        if (cmd != null) {
                            incomingCommands.add(cmd);
                        }

                        // Runs after protocolParse because the reset nulls message, which the
                        // parser has already read.
                        incomingDataVariables.resetVariables();
                    }
                    break;
                case DATA:
                    // Stores the payload byte and counts down the bytes still missing. The frame
                    // ends when the count reaches 0, never by looking at the byte values.
                    incomingDataVariables.message[incomingDataVariables.dataPos++] = b;
                    incomingDataVariables.dataLength--;
                    if (incomingDataVariables.dataLength == 0) {
                        // parse message!
                        final Command cmd = protocolParse(incomingDataVariables.message,
                                incomingDataVariables.message.length);
                        if (cmd != null) {
                            incomingCommands.add(cmd);
                        }

                        incomingDataVariables.resetVariables();
                    }
                    break;
            }
        }

        // With no Handler set, the commands from this buffer are lost, though parser state has
        // still moved forward, so later frames stay aligned.
        if (this.protocolHandler != null) {
            for (Command command : incomingCommands) {
                AhaLog.d("Received: %s.", command.toString());
                // The Message's what is the command id, both int args are unused at -1, and obj
                // carries the Command. sendToTarget queues it to be handled on the Handler's own
                // thread.
                protocolHandler.obtainMessage(command.getId(), -1, -1, command).sendToTarget();
            }
        }
    }

    /**
     * Maps the first byte of a complete frame to a Command. It returns null for frames shorter
     * than three bytes, for unknown ids, and when a constructor or parser throws. Most command
     * constructors get the whole buffer, header included.
     */
    private Command protocolParse(final byte[] buffer, final int length) {
        Command returnedCommand = null;

        try {

            // handleIncoming always passes at least three bytes; this check guards any other
            // caller.
            if (length >= 3) {
                // Masked to 0..255 so ids above 127 match positive case labels such as 129 rather
                // than negative byte values.
                int cmd = buffer[0] & 255;
                switch (cmd) {
                    case Command.COMMAND_PING:
                        returnedCommand = new Ping(buffer);
                        break;
                    case Command.COMMAND_LEVEL_NOTIFICATION:
                        returnedCommand = new LevelNotification(buffer);
                        break;
                    case Command.COMMAND_VERSION_RESPONSE:
                        returnedCommand = new VersionResponse(buffer);
                        break;
                    case Command.COMMAND_PROTOCOL_VERSION:
                        returnedCommand = new ProtocolVersion(buffer);
                        break;
                    case Command.COMMAND_KILL_AHA:
                        // Commands built without the buffer take no fields from the frame, so any
                        // payload sent with them is ignored.
                        returnedCommand = new KillAha();
                        break;
                    case Command.COMMAND_WIDGET_COUNT_REQ:
                        returnedCommand = new WidgetCountRequest();
                        break;
                    case Command.COMMAND_WIDGET_NAME_REQ:
                        returnedCommand = new WidgetNameRequest(buffer);
                        break;
                    case Command.COMMAND_WIDGET_IMAGE_REQ:
                        returnedCommand = new WidgetImageRequest(buffer);
                        break;
                    case Command.COMMAND_WIDGET_TOUCH:
                        returnedCommand = new WidgetTouchEvent(buffer);
                        break;
                    case Command.COMMAND_APP_COUNT_REQ:
                        returnedCommand = new AppCountRequest();
                        break;
                    case Command.COMMAND_APP_NAME_REQ:
                        returnedCommand = new AppNameRequest(buffer);
                        break;
                    case Command.COMMAND_APP_ICON_REQ:
                        returnedCommand = new AppIconRequest(buffer);
                        break;
                    case Command.COMMAND_APP_SELECT:
                        returnedCommand = new AppSelect(buffer);
                        break;
                    case Command.COMMAND_CALLLOG_SELECT:
                        // no actual data, no extra length to count
                        returnedCommand = new CallLogSelect();
                        break;
                    case Command.COMMAND_OPEN_APP_START_RSP:
                        returnedCommand = new OpenAppStartResponse();
                        break;
                    case Command.COMMAND_OPEN_APP_TOUCH:
                        returnedCommand = new OpenAppTouch(buffer);
                        break;
                    case Command.COMMAND_OPEN_APP_STOP_REQ:
                        returnedCommand = new OpenAppStopRequest();
                        break;
                    case Command.COMMAND_OPEN_APP_IMAGE_ACK:
                        returnedCommand = new OpenAppImageAck();
                        break;
                    case Command.COMMAND_OPEN_APP_ACCELERATION:
                        returnedCommand = new OpenAppAcceleration(buffer);
                        break;
                    case Command.COMMAND_OPEN_APP_LIGHT_SENSOR:
                        returnedCommand = new OpenAppLightSensor(buffer);
                        break;
                    case Command.COMMAND_OPEN_APP_KEYEVENT:
                        returnedCommand = new OpenAppKeyEvent(buffer);
                        break;
                    case Command.COMMAND_OPEN_APP_BATTERY_SENSOR:
                        returnedCommand = new OpenAppBatterySensor(buffer);
                        break;
                    case Command.COMMAND_EVENT_COUNT_REQ:
                        returnedCommand = new EventCountRequest();
                        break;
                    case Command.COMMAND_EVENT_BACKGROUND_REQ:
                        returnedCommand = new EventBackgroundRequest(buffer);
                        break;
                    case Command.COMMAND_EVENT_ICON_REQ:
                        returnedCommand = new EventIconRequest(buffer);
                        break;
                    case Command.COMMAND_EVENT_IMAGE_REQ:
                        returnedCommand = new EventImageRequest(buffer);
                        break;
                    case Command.COMMAND_EVENT_TEXT_BLOCK_COUNT_REQ:
                        returnedCommand = new EventTextBlockCountRequest(buffer);
                        break;
                    case Command.COMMAND_EVENT_TEXT_BLOCK_REQ:
                        returnedCommand = new EventTextBlockRequest(buffer);
                        break;
                    case Command.COMMAND_EVENT_TIME_REQ:
                        returnedCommand = new EventTimeRequest(buffer);
                        break;
                    case Command.COMMAND_EVENT_DISPLAY_NAME_REQ:
                        returnedCommand = new EventDisplayNameRequest(buffer);
                        break;
                    case Command.COMMAND_EVENT_READ:
                        returnedCommand = new EventRead(buffer);
                        break;
                    case Command.COMMAND_EVENT_ACTION_BUTTONS_COUNT_REQ:
                        returnedCommand = new EventActionButtonsCountRequest(buffer);
                        break;
                    case Command.COMMAND_EVENT_ACTION_BUTTON_TEXT_REQ:
                        returnedCommand = new EventActionButtonTextRequest(buffer);
                        break;
                    case Command.COMMAND_EVENT_ACTION_BUTTON_SELECT:
                        returnedCommand = new EventActionButtonSelect(buffer);
                        break;
                    case Command.COMMAND_EVENT_TTS:
                        returnedCommand = new TtsChangeEvent(buffer);
                        break;
                    case Command.COMMAND_EVENT_IS_UNREAD_REQ:
                        returnedCommand = new EventIsUnreadRequest(buffer);
                        break;
                    case Command.COMMAND_NOTIFICATION_ICON_REQ:
                        returnedCommand = new NotificationIconRequest();
                        break;
                    case Command.COMMAND_NOTIFICATION_STANDBY_IMAGE_REQ:
                        returnedCommand = new NotificationStandbyImageRequest();
                        break;
                    case Command.COMMAND_NOTIFICATION_LATEST_EVENT_TEXT_REQ:
                        returnedCommand = new NotificationLatestEventTextRequest();
                        break;
                    case Command.COMMAND_NOTIFICATION_LATEST_EVENT_DISPLAY_NAME_REQ:
                        returnedCommand = new NotificationLatestEventDisplayNameRequest();
                        break;
                    case Command.COMMAND_NOTIFICATION_LATEST_EVENT_TIME_REQ:
                        returnedCommand = new NotificationLatestEventTimeRequest();
                        break;
                    case Command.COMMAND_NOTIFICATION_CURRENT_EVENT_INDEX:
                        returnedCommand = new NotificationCurrentEventIndex(buffer);
                        break;
                    case Command.COMMAND_NOTIFICATION_CLEAR_EVENTS:
                        returnedCommand = new NotificationClearEvents();
                        break;
                    case Command.COMMAND_NOTIFICATION_TOUCH:
                        returnedCommand = new NotificationTouchEvent();
                        break;
                    case Command.COMMAND_PREFERENCE:
                        // Preference frames are decoded by a separate parser, whose result is
                        // returned as the command.
                        PreferenceResponseParser pref = new PreferenceResponseParser();
                        returnedCommand = pref.parse(buffer);
                        break;
                    // These ids are written as literals. Java does not allow two case labels with
                    // the same value in one switch, so they must not equal any Command constant
                    // used above.
                    case 129:
                        returnedCommand = new FotaDone();
                        break;
                    case 130:
                        returnedCommand = new FotaSizeRequest();
                        break;
                    case 132:
                        returnedCommand = new FotaBlockRequest(buffer);
                        break;
                    case 135:
                        returnedCommand = new FotaReady();
                        break;
                    case Command.COMMAND_CONTACT_INFO_NAME_REQ:
                        returnedCommand = new ContactInfoNameRequest(buffer);
                        break;
                    case Command.COMMAND_PAUSE_EXTENSION:
                        returnedCommand = new ControlPauseExtension();
                        break;
                    case Command.COMMAND_RESUME_EXTENSION:
                        returnedCommand = new ControlResumeExtension();
                        break;
                    case Command.COMMAND_BATTERY_LEVEL_NOTIFICATION:
                        returnedCommand = new BatteryLevelNotification(buffer);
                        break;
                    case Command.COMMAND_DEBUG_MESSAGE:
                        returnedCommand = new DebugMessage(buffer);
                        break;
                    case Command.COMMAND_DEBUG_GET_ACC_VALUES_RSP:
                        returnedCommand = new DebugGetAccValuesResponse(buffer);
                        break;
                    case Command.COMMAND_FW_CONFIG_RESPONSE:
                        returnedCommand = new FirmwareConfigResponse(buffer);
                        break;
                    case Command.COMMAND_PAIRED_DEVICES_RESPONSE:
                        returnedCommand = new PairedDevicesResponse(buffer);
                        break;
                    // Unknown ids are logged only. returnedCommand stays null, so nothing is
                    // posted for that frame.
                    default:
                        AhaLog.d("Unknown command: %d.", cmd);
                        break;
                }
            }
        } catch (IllegalArgumentException iae) {
            // go through
        } catch (Exception e) {
            // Other exceptions are logged with their cause, while IllegalArgumentException is
            // caught silently above. On either path returnedCommand keeps its earlier value, which
            // is null, because the throw happens before the assignment.
            AhaLog.d(e, "Failed parsing command.");
        }
        // Either a fully built Command or null. The caller skips null and never receives a partly
        // built command.
        return returnedCommand;
    }
}
