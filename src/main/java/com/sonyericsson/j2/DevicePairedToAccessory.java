/*
 * Describes one device paired with the accessory: its slot index, Bluetooth class, name and
 * address, with the raw class number turned into an enum when the object is built.
 */
package com.sonyericsson.j2;

public class DevicePairedToAccessory {
    private int mSlotIndex;
    private BluetoothClassOfDevice mDeviceClass;
    private String mName;
    private String mAddress;

    public DevicePairedToAccessory(int slotIndex, int deviceClass, String name, String address) {
        mSlotIndex = slotIndex;
        mAddress = address;
        mDeviceClass = BluetoothClassOfDevice.fromInt(deviceClass);
        mName = name;
    }

    public int getSlotIndex() {
        return mSlotIndex;
    }

    public BluetoothClassOfDevice getDeviceClass() {
        return mDeviceClass;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public enum BluetoothClassOfDevice {
        PHONE, COMPUTER, TABLET;
        /**
         * Maps 0 to PHONE, 1 to COMPUTER and 2 to TABLET. Any other value, such as 7 or -1, falls
         * back to PHONE, so the result is never null.
         */
        public static BluetoothClassOfDevice fromInt(int value) {
            BluetoothClassOfDevice device;
            switch (value) {
            case 0:
                device = PHONE;
                break;
            case 1:
                device = COMPUTER;
                break;
            case 2:
                device = TABLET;
                break;
            default:
                device = PHONE;
            }
            return device;
        }
    }

}
