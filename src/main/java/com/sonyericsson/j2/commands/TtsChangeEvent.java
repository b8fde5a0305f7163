package com.sonyericsson.j2.commands;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A TTS state change. It is either parsed from received data or built with the enabled/disabled
 * value to send.
 */
public class TtsChangeEvent extends Command {

    /**
     * A2DP source activated.
     */
    public static final int EVENT_TTS_A2DP_SRC_ACTIVATED = 1;
    /**
     * A2DP source deactivated.
     */
    public static final int EVENT_TTS_A2DP_SRC_DEACTIVATED = 2;
    /**
     * Change in TTS preferences.
     */
    public static final int EVENT_TTS_PREF_CHANGED = 0;
    /**
     * Tts enabled.
     */
    public static final int EVENT_TTS_ENABLED = 3;
    /**
     * Tts disabled.
     */
    public static final int EVENT_TTS_DISABLED = 4;

    private final int ttsChangeType;

    /**
     * Create command from data received from connection.
     *
     * @param data received data
     * @throws IOException 
     */
    public TtsChangeEvent(byte[] data) throws IOException {
        super(COMMAND_EVENT_TTS);

        final ByteBuffer bb = getByteBuffer(data, true);
        // An empty payload yields 0, which equals EVENT_TTS_PREF_CHANGED.
        if(bb.hasRemaining()){
            // A signed byte, so values above 127 read back negative.
            ttsChangeType = bb.get();
        } else {
            ttsChangeType = 0;

        }
    }

    /**
     * Create command.
     *
     * @param ttsEnabled whether TTS is enabled
     */
    public TtsChangeEvent(boolean ttsEnabled) {
        // This constructor only ever produces EVENT_TTS_ENABLED or EVENT_TTS_DISABLED, as a single
        // payload byte.
        super(COMMAND_EVENT_TTS, 1);

        if(ttsEnabled){
            ttsChangeType = EVENT_TTS_ENABLED;
        } else {
            ttsChangeType = EVENT_TTS_DISABLED;
        }

        data[0] = (byte) ttsChangeType;
    }

    @Override
    public String toString() {
        return super.toString("EVENT_CHANGE_TYPE=%d", ttsChangeType);
    }

    public int getChangeType(){
        return ttsChangeType;
    }
}
