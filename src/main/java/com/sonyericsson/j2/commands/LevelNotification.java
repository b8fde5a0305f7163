package com.sonyericsson.j2.commands;

import com.sonyericsson.j2.AccessoryState;

/**
 * Notification that the menu has changed level.
 */
public class LevelNotification extends Command {
    private final AccessoryState.MenuLevel uiLevel;

    /**
     * Constructs a {@link LevelNotification}.
     *
     * @param data a byte array with a valid {@link AccessoryState.MenuLevel} id in the correct
     *        position
     * @throws IllegalArgumentException if the data does not contain a valid level id
     */
    public LevelNotification(byte[] data) {
        super(COMMAND_LEVEL_NOTIFICATION);
        // Checked up front so a null or short payload fails with IllegalArgumentException instead
        // of a null or index error.
        if (data == null || data.length < 4) {
            throw new IllegalArgumentException("Level notification payload too short");
        }
        // Byte 3 is signed, so 0x80–0xFF arrive negative and are rejected below.
        int levelIndex = data[3];
        AccessoryState.MenuLevel[] levels = AccessoryState.MenuLevel.values();
        if (levelIndex < 0 || levelIndex >= levels.length) {
            throw new IllegalArgumentException("Invalid menu level: " + levelIndex);
        }
        // The mapping follows enum declaration order, so reordering the MenuLevel constants
        // changes how every received id is decoded.
        this.uiLevel = levels[levelIndex];
    }

    public AccessoryState.MenuLevel getUiLevel() {
        return this.uiLevel;
    }

    @Override
    public String toString() {
        return super.toString("LEVEL=%s", uiLevel.toString());
    }
}
