package com.sonyericsson.j2;

import com.sonyericsson.j2.content.Aea;

import java.util.ArrayList;
import java.util.List;

/**
 * What the phone knows about the connected accessory: the menu level it reports, the AEA in focus
 * on the event level, its versions, battery and connection state.
 *
 * The base level is the last of the widget, app list, event and control levels the accessory
 * entered. The standby and Lance levels lie over it and leave it unchanged.
 */
public class AccessoryState {

    /**
     * The accessory's menu levels. The declaration order is the level id on the wire (see
     * LevelNotification), so it must not change.
     */
    public enum MenuLevel {
        ControlAppListLevel,
        EventLevel,
        WidgetLevel,
        ControlLevel,
        StandbyLevel,
        LanceNotificationLevel,
        /**
         * New levels may only be added at the end, so the existing ids keep their values.
         */
        LanceStreamingMediaLevel
    }

    /**
     * Callback for level changes of the accessory.
     */
    public interface AccessoryStateObserver {

        /**
         * Called on every level the accessory reports, after the state is updated.
         *
         * @param previousLevel the level before, or null if none was reported yet.
         * @param currentLevel the level now.
         */
        void onLevelChanged(MenuLevel previousLevel, MenuLevel currentLevel);

        /**
         * Called after onLevelChanged when the base level has changed.
         *
         * @param previousBaseLevel the base level before, or null if none was set yet.
         * @param currentBaseLevel the base level now.
         */
        void onBaseLevelChanged(MenuLevel previousBaseLevel, MenuLevel currentBaseLevel);
    }

    private final List<AccessoryStateObserver> observers = new ArrayList<AccessoryStateObserver>();
    private MenuLevel previousLevel;
    private MenuLevel currentLevel;
    /**
     * Null until the accessory first reports a base level.
     */
    private MenuLevel baseLevel;
    /**
     * The base level to return to when the accessory goes back from the control level to a Lance
     * level, set by comingFromLanceLocalLevel.
     */
    private MenuLevel baseLevelBeforeLanceLocalControl;
    /**
     * Set by comingFromLanceLocalLevel. It is cleared on entering a base level other than the
     * control level, or on returning from the control level to a Lance level.
     */
    private boolean comingFromLanceLocalLevel;
    private boolean controlLevelStarted;
    private Aea focusedAea;
    private int protocolVersion;
    private String appVersion;
    private int batteryLevel;
    private boolean charging;
    private boolean connected;
    private boolean syncedWithAccessory;

    /**
     * Observers are notified in the order they were added; nothing removes them.
     */
    public void addObserver(AccessoryStateObserver observer) {
        observers.add(observer);
    }

    /**
     * Records the level the accessory reports and notifies the observers: onLevelChanged on every
     * call, then onBaseLevelChanged if the base level changed.
     *
     * @param level the level the accessory is on now.
     */
    public void setLevel(MenuLevel level) {
        // Kept so the observers can be told whether the base level changed.
        final MenuLevel previousBaseLevel = baseLevel;
        previousLevel = currentLevel;
        currentLevel = level;
        if (isBaseLevel(level)) {
            baseLevel = level;
            // The control level keeps the flag, since the session opened from a Lance level runs
            // on it.
            if (level != MenuLevel.ControlLevel) {
                comingFromLanceLocalLevel = false;
            }
        } else if (comingFromLanceLocalLevel && previousLevel == MenuLevel.ControlLevel
                && isLanceLevel(level)) {
            // Back from a control level that was opened on a Lance level: the control session is
            // over and the base level is the one from before it.
            comingFromLanceLocalLevel = false;
            // For example, with the base at EventLevel, a control opened from
            // LanceNotificationLevel makes the base ControlLevel. The return to
            // LanceNotificationLevel sets it back to EventLevel, and the observers get
            // (ControlLevel, EventLevel).
            baseLevel = baseLevelBeforeLanceLocalControl;
        }
        AhaLog.d("Level %s -> %s, base level %s.", previousLevel, currentLevel, baseLevel);

        // All level observers run first, then the base level observers, each in the order they
        // were added.
        for (AccessoryStateObserver observer : observers) {
            observer.onLevelChanged(previousLevel, currentLevel);
        }
        // Going from null to any level counts as a change.
        if (previousBaseLevel != baseLevel) {
            for (AccessoryStateObserver observer : observers) {
                observer.onBaseLevelChanged(previousBaseLevel, baseLevel);
            }
        }
    }

    /**
     * Only these four levels set the base level. The standby and Lance levels leave it as it is.
     */
    private static boolean isBaseLevel(MenuLevel level) {
        return level == MenuLevel.WidgetLevel || level == MenuLevel.ControlAppListLevel
                || level == MenuLevel.EventLevel || level == MenuLevel.ControlLevel;
    }

    private static boolean isLanceLevel(MenuLevel level) {
        return level == MenuLevel.LanceNotificationLevel
                || level == MenuLevel.LanceStreamingMediaLevel;
    }

    public MenuLevel getBaseLevel() {
        return baseLevel;
    }

    public boolean isOnControlLevel() {
        return currentLevel == MenuLevel.ControlLevel;
    }

    public boolean isOnLanceNotificationLevel() {
        return currentLevel == MenuLevel.LanceNotificationLevel;
    }

    public boolean isWidgetLevelBaseLevel() {
        return baseLevel == MenuLevel.WidgetLevel;
    }

    public boolean isEventLevelBaseLevel() {
        return baseLevel == MenuLevel.EventLevel;
    }

    public boolean isControlLevelBaseLevel() {
        return baseLevel == MenuLevel.ControlLevel;
    }

    public boolean isControlAppListLevelBaseLevel() {
        return baseLevel == MenuLevel.ControlAppListLevel;
    }

    /**
     * @return true if the accessory is on the widget level, where widget images are shown.
     */
    public boolean isAllowingWidgetUpdates() {
        return currentLevel == MenuLevel.WidgetLevel;
    }

    /**
     * @return true if the level before the current one was the widget level.
     */
    public boolean wasAllowingWidgetUpdates() {
        return previousLevel == MenuLevel.WidgetLevel;
    }

    public void setControlLevelStarted() {
        // Only a flag for callers; setLevel never reads it.
        controlLevelStarted = true;
    }

    public void setControlLevelStopped() {
        controlLevelStarted = false;
    }

    public boolean isControlLevelStarted() {
        return controlLevelStarted;
    }

    /**
     * Marks that the control level the accessory enters next is opened from a Lance level (the
     * notification or streaming media level). When the accessory goes from that control level
     * back to a Lance level, the base level returns to the one it has now, so the observers see
     * the base level leave the control level.
     */
    public void comingFromLanceLocalLevel() {
        comingFromLanceLocalLevel = true;
        // Saved now, before entering the control level replaces the base level.
        baseLevelBeforeLanceLocalControl = baseLevel;
    }

    /**
     * @param aea the AEA whose events the event level shows, or null for none.
     */
    public void focusAea(Aea aea) {
        focusedAea = aea;
    }

    public Aea getFocusedAea() {
        return focusedAea;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return the accessory's software version, or null until the accessory has reported it.
     */
    public String getAppVersion() {
        return appVersion;
    }

    public void setBatteryLevelAndChargingState(int batteryLevel, boolean charging) {
        this.batteryLevel = batteryLevel;
        this.charging = charging;
        AhaLog.d("Accessory battery level %d, charging %b.", batteryLevel, charging);
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * @return true once markAsSyncedWithAccessory was called; it stays true over reconnects.
     */
    public boolean isSyncedWithAccessory() {
        return syncedWithAccessory;
    }

    public void markAsSyncedWithAccessory() {
        syncedWithAccessory = true;
    }
}
