package com.sonyericsson.j2.commands;

import com.sonyericsson.j2.AhaLog;

import java.io.UnsupportedEncodingException;

/**
 * Base class for text responses.
 *
 */
public abstract class TextResponse extends Command {

    private final String mText;

    /**
     * Constructor.
     *
     * @param commandId ID of the text command. See parent class {@link Command}.
     * @param text text to send, null sends empty data.
     */
    public TextResponse(int commandId, String text) {
        super(commandId);
        mText = text;
        // null text sends an empty payload, while toString still shows null.
        if (text != null) {
            try {
                data = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                AhaLog.d(e, "Failed to get bytes as UTF-8. Using getBytes() instead.");
                // This fallback uses the platform charset, so the bytes may differ from UTF-8.
                data = text.getBytes();
            }
        } else {
            data = new byte[0];
        }
        // The length is the encoded byte count, not the character count. "é" is one char but two
        // UTF-8 bytes.
        length = data.length;
    }

    @Override
    public String toString() {
        return super.toString("TEXT=%s", mText);
    }
}
