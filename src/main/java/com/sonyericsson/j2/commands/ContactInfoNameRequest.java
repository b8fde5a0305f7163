/*
 * Parses a contact-name request whose payload is a phone-number string.
 */
package com.sonyericsson.j2.commands;

import java.nio.ByteBuffer;

public class ContactInfoNameRequest extends Command {

    private final String mPhoneNumber;

    public ContactInfoNameRequest(byte[] message) {
        super(Command.COMMAND_CONTACT_INFO_NAME_REQ);
        ByteBuffer buffer = ByteBuffer.wrap(message, 1, message.length - 1);
        // Reads the length from header bytes 1 and 2, and it also bounds the string taken from
        // offset 3.
        length = buffer.getShort();
        // Decodes with the platform default charset; a length that runs past the end of the array
        // throws IndexOutOfBoundsException.
        mPhoneNumber = new String(message, DATA_START_INDEX, length);
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public String toString() {
        return super.toString("Phone number: %s", mPhoneNumber);
    }
}
