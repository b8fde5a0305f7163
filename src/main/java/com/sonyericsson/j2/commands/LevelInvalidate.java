package com.sonyericsson.j2.commands;

/**
 * Signals to the accessory that one or more levels should be invalidated. Rather than sending two
 * level invalidates to invalidate two levels, use the value {@link #ALL} below.
 */
public class LevelInvalidate extends Command {
    /** The level of widget/app. */
    public static final int WIDGET_APP_LEVEL = 0;
    /** The event level. */
    public static final int EVENT_LEVEL = 1;
    /** Invalidates all levels. */
    public static final int ALL = 2;

    private final int level;

    /**
     * Constructs a "Level Invalidate" command.
     *
     * @param level
     *            the level to invalidate
     * @see #ALL
     * @see #EVENT_LEVEL
     * @see #WIDGET_APP_LEVEL
     */
    public LevelInvalidate(final int level) {
        super(COMMAND_LEVEL_INVALIDATE, 1);
        this.level = level;
        // The level is not checked against the three constants; any int is cut to its low byte and
        // sent.
        this.data[0] = (byte) level;
    }

    @Override
    public String toString() {
        return super.toString("LEVEL=%d", level);
    }
}
