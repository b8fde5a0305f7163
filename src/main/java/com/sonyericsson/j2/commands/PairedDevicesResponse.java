/*
 * Decodes a received list of devices paired with the accessory into a two-slot array. After a
 * three-byte header, each record has a class-of-device byte, then a name and a hardware address,
 * each prefixed by a one-byte length. A slot stays null if it is never reached or its name or
 * address is empty.
 */
package com.sonyericsson.j2.commands;

import com.sonyericsson.j2.DevicePairedToAccessory;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PairedDevicesResponse extends Command {

    private final DevicePairedToAccessory[] mPairedDevices = new DevicePairedToAccessory[2];

    /**
     * Constructor
     *
     * @param data The data.
     */
    public PairedDevicesResponse(byte[] data) {
        // The declared length leaves out the three header bytes, while data keeps the whole
        // received array.
        super(COMMAND_PAIRED_DEVICES_RESPONSE, data.length - 3);
        super.data = data;

        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.position(3);  // skip the header
        int slotIndex = 0;
        // Stops after two records or when input runs out, so any further records are ignored.
        while (bb.hasRemaining() && slotIndex < mPairedDevices.length) {

            // Read as a signed byte, so values from 0x80 up become negative.
            int classOfDevice = bb.get();
            String name = readStringField(bb);
            String hardwareAddress = readStringField(bb);
            if (name != null && hardwareAddress != null) {
                mPairedDevices[slotIndex] = new DevicePairedToAccessory(slotIndex, classOfDevice, name, hardwareAddress);
            } else {
                mPairedDevices[slotIndex] = null;
            }
            slotIndex++;
        }

    }

    private String readStringField(ByteBuffer bb) {
        String s;
        // The length byte is masked to 0-255; zero or an exhausted buffer yields null.
        int len = bb.hasRemaining() ? (bb.get() & 0xFF) : 0;
        if (len == 0) {
            s = null;
        } else {
            // A length past the end of the buffer is cut to the bytes left, giving a shorter
            // string instead of an exception.
            byte[] b = new byte[Math.min(len, bb.remaining())];
            bb.get(b);
            try {
                s = new String(b, "UTF8");
            } catch (UnsupportedEncodingException e) {
                s = "Bad encoding";
            }
        }
        return s;
    }

    /**
     * Returns the paired devices. Each paired device has an index number (0-1). Unoccupied indices will have value null.
     *
     * @return the array of paired devices
     */
    public DevicePairedToAccessory[] getPairedDevices() {
        // Returns the field itself, so changes a caller makes show in this command.
        return mPairedDevices;
    }

    /**
     * @see com.sonyericsson.j2.commands.Command#toString()
     */
    @Override
    public String toString() {
        // Produces text like "0:ABC 1:null", with entries separated by single spaces.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mPairedDevices.length; i++) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            DevicePairedToAccessory dev = mPairedDevices[i];
            if (dev != null) {
                sb.append(dev.getSlotIndex()).append(":").append(dev.getName());
            } else {
                sb.append(i).append(":null");
            }
        }
        return super.toString("DEVICES: %s", sb.toString());
    }

}
