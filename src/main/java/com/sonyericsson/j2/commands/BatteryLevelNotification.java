/*
 * Parses a battery notification: the first payload byte is the level and the second is a charging
 * flag.
 */
package com.sonyericsson.j2.commands;

public class BatteryLevelNotification extends Command {

    private final int mBatteryLevel;
    private final boolean mIsCharging;

    public BatteryLevelNotification(byte[] message) {
        super(COMMAND_BATTERY_LEVEL_NOTIFICATION);
        // Signed read; levels from 0 to 127 come through unchanged.
        mBatteryLevel = message[3];
        // Only the value 1 means charging; any other byte reads as not charging.
        mIsCharging = message[4] == 1;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public boolean isCharging() {
        return mIsCharging;
    }

    @Override
    public String toString() {
        return super.toString("LEVEL=%d, IS_CHARGING=%b", mBatteryLevel, mIsCharging);
    }
}
