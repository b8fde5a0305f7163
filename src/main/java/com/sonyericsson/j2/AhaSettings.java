/*
 * Contract for stored user settings. It covers the text-to-speech engine and language, per-package
 * enable flags and ordering for extensions and widgets, two event-id bookmarks, and
 * call-notification and name-hiding switches. Registered AhaSettingsObserver instances receive one
 * callback per kind of setting change.
 */
package com.sonyericsson.j2;

import com.sonyericsson.j2.content.Aea;

import java.util.List;
import java.util.Set;

public interface AhaSettings {

    void setTtsEngine(String engine);
    String getTtsEngine();
    boolean isTtsEnabled();
    void enableTts(boolean enabled);
    /**
     * The last fetched event id and the last notified event id are kept separately, each with its
     * own setter and getter.
     */
    void setLastNotifiedEventId(int id);
    void setLastFetchedEventId(int id);
    int getLastFetchedEventId();
    int getLastNotifiedEventId();
    void reset();
    boolean isAeaEnabled(String packageName);
    void enableAea(String packageName, boolean enabled);
    String getTtsLanguage();
    boolean isNotificationEnabled(String packageName);
    boolean isWidgetEnabled(String packageName);
    /**
     * Order can be set for one package with an explicit number, or for a whole list of Aea at once
     * through the overloads below.
     */
    void setAppOrder(String packageName, int order);
    void enableWidget(String packageName, boolean enabled);
    void setWidgetOrder(String packageName, int order);
    SortSettings getAppSortSettings();
    SortSettings getWidgetSortSettings();
    boolean isAeaShownInNewEventFlow(String packageName);
    List<String> getPackageNamesExcludedFromEventFlow();
    List<String> getDisabledAeaPackageNames();
    void setAppOrder(List<Aea> appList);
    void setWidgetOrder(List<Aea> aeaList);

    @SuppressWarnings("unused")
    boolean isWidgetEnabledSet(String packageName);
    void removeWidgetOrder(String packageName);
    void removeAppOrder(String packageName);
    void removeAea(String packageName);
    /**
     * Takes the set of package names still present; entries stored for any other package are meant
     * to be removed.
     */
    void removeNonMatchingPackageNames(Set<String> allPackagesContainingInternalAea);
    boolean isCallNotificationEnabled();
    boolean isHideNameEnabled();
    void addObserver(AhaSettingsObserver observer);
    void removeObserver(AhaSettingsObserver observer);

    /**
     * Callbacks are split by setting, so a listener hears only which kind of value changed; the
     * package-scoped callbacks receive the affected package name.
     */
    public static interface AhaSettingsObserver {
        void onTtsLanguageChanged();
        void onTtsEnabledChanged();
        void onShowAeaInNewEventFlowChanged(String packageName);
        void onAeaEnabledDisabled(String name);
        void onWidgetEnabledDisabled(String name);
        void onCallNotificationChanged();
        void onHideNameChanged();
    }
}
