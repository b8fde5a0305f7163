/*
 * Keeps the master list of extension AEAs and three lists derived from it: widgets, apps (Control
 * API) and notifications. refresh takes the current extensions from the subclass through
 * getExtensions. updateAeaList merges them with the existing objects, rebuilds the packageNames
 * index into lwmAeaList, and regenerates, sorts and saves the derived lists to AhaSettings.
 * Settings toggles arrive through settingsObserver and add or remove a single AEA without a full
 * rebuild. Registered AeaListObserver listeners are told of each added and removed AEA and of the
 * end of each sync.
 */
package com.sonyericsson.j2.content;

import android.content.Context;
import android.util.TimingLogger;

import com.sonyericsson.j2.AeaListObserver;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.AhaSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public abstract class AeaProvider {
    /**
     * This list is replaced as a whole in updateAeaList, so a list returned earlier by
     * getLwmAeaList can go stale. packageNames holds indexes into it, so the two must be changed
     * together.
     */
    private ArrayList<Aea> lwmAeaList;
    private final AhaSettings ahaSettings;
    private final List<Aea> widgetList;
    private final List<Aea> appList;
    private final List<Aea> notificationAeaList;
    /**
     * Maps a package name to its index in lwmAeaList. If a package name appears twice during a
     * rebuild, the later index overwrites the earlier one.
     */
    private final Hashtable<String, Integer> packageNames;
    /**
     * Returned as widget 0 while widgetList is empty.
     */
    private final EmptyAea emptyWidget;
    private WidgetImageUpdateObserver widgetImageUpdateObserver;
    private final List<AeaListObserver> mObservers;
    /**
     * getAea returns null for a package that is not indexed; the enable methods log that case and
     * skip it.
     */
    private final AhaSettings.AhaSettingsObserver settingsObserver = new AhaSettings.AhaSettingsObserver() {

        @Override
        public void onWidgetEnabledDisabled(String packageName) {
            enableWidget(getAea(packageName), ahaSettings.isWidgetEnabled(packageName));
        }

        @Override
        public void onAeaEnabledDisabled(String packageName) {
            enableAea(getAea(packageName), ahaSettings.isAeaEnabled(packageName));
        }

        @Override
        public void onTtsLanguageChanged() {
        }

        @Override
        public void onTtsEnabledChanged() {
        }

        @Override
        public void onHideNameChanged() {
        }

        @Override
        public void onShowAeaInNewEventFlowChanged(String packageName) {
        }

        @Override
        public void onCallNotificationChanged() {
        }

    };
    /**
     * Longest refresh seen so far, in milliseconds; it is only used in log output.
     */
    int worstRefresh = 0;

    /**
     * Sorts by widget sort order, ascending. Collections.sort is stable, so AEAs with equal orders
     * keep their previous relative order.
     */
    private final Comparator<Aea> widgetComparator = new Comparator<Aea>() {
        @Override
        public int compare(Aea lhs, Aea rhs) {
            Integer p1 = lhs.getWidgetSortOrder();
            Integer p2 = rhs.getWidgetSortOrder();
            return p1.compareTo(p2);
        }
    };
    /**
     * Same as widgetComparator, but uses the app sort order.
     */
    private final Comparator<Aea> appComparator = new Comparator<Aea>() {
        @Override
        public int compare(Aea lhs, Aea rhs) {
            Integer p1 = lhs.getAppSortOrder();
            Integer p2 = rhs.getAppSortOrder();
            return p1.compareTo(p2);
        }
    };

    public AeaProvider(AhaSettings ahaSettings, AeaFactory aeaFactory, Context context) {
        lwmAeaList = new ArrayList<Aea>();
        widgetList = new ArrayList<Aea>();
        appList = new ArrayList<Aea>();
        notificationAeaList = new ArrayList<Aea>();
        packageNames = new Hashtable<String, Integer>();
        this.ahaSettings = ahaSettings;
        emptyWidget = aeaFactory.createEmptyWidget(this);
        ahaSettings.addObserver(settingsObserver);
        mObservers = new LinkedList<AeaListObserver>();
    }

    protected void enableInAppList(Aea aea, boolean enable) {
        enableInList(appList, appComparator, aea, enable);
    }

    protected void enableInWidgetList(Aea aea, boolean enable) {
        enableInList(widgetList, widgetComparator, aea, enable);
    }

    /**
     * Adds or removes one AEA and then re-sorts the list. Enabling an AEA that is already listed,
     * or disabling one that is absent, only logs, so this path never creates duplicates. It is
     * synchronized with populateAeaLists and the save methods, so a rebuild cannot interleave with
     * it.
     */
    protected synchronized void enableInList(List<Aea> list, Comparator<Aea> comparator, Aea aea,
            boolean enable) {
        if (aea == null) {
            AhaLog.d("Skipped %s null AEA.", enable ? "enable" : "disable");
            return;
        } else {
            int index = list.indexOf(aea);
            if (enable) {
                if (index != -1) {
                    AhaLog.d("Already in list as %s", aea.getName());
                    return;
                }
                list.add(aea);
                AhaLog.d("Added %s to %s.", aea.getName(), getListName(list));
            } else {
                if (index == -1) {
                    AhaLog.d("Already disabled %s.", aea.getName());
                    return;
                }
                list.remove(index);
                AhaLog.d("Removed %s from %s.", aea.getName(), getListName(list));
            }
            // Re-sorting puts an added AEA in place; for example, orders 1 and 5 plus a new 3
            // become 1, 3, 5.
            Collections.sort(list, comparator);
        }
    }

    /**
     * Comparison is by identity, so only this provider's own three lists get a real name.
     */
    private Object getListName(List<Aea> list) {
        return (list == widgetList) ? "WidgetList" :
                (list == appList) ? "AppList" :
                        (list == notificationAeaList) ? "NotificationList" :
                                "Unknown list";
    }

    /**
     * AEAs that do not use the widget API are ignored. The order is saved after the change.
     * Disabling also drops the package's stored widget order and detaches the image observer;
     * enabling attaches the current observer.
     */
    private void enableWidget(Aea aea, boolean enable) {
        // If Aea is null, do nothing
        if (aea == null) {
            AhaLog.d("AeaProvider > enableWidget: Aea is null");
        } else if (isValidForWidgetList(aea)) {

            enableInList(widgetList, widgetComparator, aea, enable);
            saveWidgetOrder();

            if (!enable) {
                ahaSettings.removeWidgetOrder(aea.getPackageName());
                aea.setWidgetImageUpdateObserver(null);
            } else {
                aea.setWidgetImageUpdateObserver(widgetImageUpdateObserver);
            }
        }
    }

    protected boolean isValidForAppList(Aea aea) {
        return aea.usesControlApi();
    }

    protected boolean isValidForWidgetList(Aea aea) {
        return aea.usesWidgetApi();
    }

    protected boolean isValidForNotificationList(Aea aea) {
        return aea.usesNotificationApi();
    }

    private void enableApp(Aea aea, boolean enable) {
        // If Aea is null, do nothing
        if (aea == null) {
            AhaLog.d("AeaProvider > enableApp: Aea is null");
        } else if (isValidForAppList(aea)) {
            enableInList(appList, appComparator, aea, enable);
            saveAppOrder();
            if (!enable) {
                ahaSettings.removeAppOrder(aea.getPackageName());
            }
        }
    }

    /**
     * Enables an Aea in the notification list.
     *
     * @param aea
     *            the Aea to enable or disable
     * @param enable
     *            true to enable it, false to disable
     */
    private void enableNotificationAea(Aea aea, boolean enable) {
        // If Aea is null, do nothing
        if (aea == null) {
            AhaLog.d("AeaProvider > enableNotificationAea: Aea is null");
        } else if (isValidForNotificationList(aea)) {
            // The notification list is sorted with the widget comparator.
            enableInList(notificationAeaList, widgetComparator, aea, enable);
        }
    }

    /**
     * The widget list changes only if widgets are enabled in settings for the package. The app and
     * notification lists change whenever the AEA supports their API.
     */
    protected void enableAea(Aea aea, boolean enable) {
        if (aea == null) {
            AhaLog.d("AeaProvider > enableAea: Aea is null");
            return;
        }

        if (enabledInSettingsToShowInWidgetList(aea)) {
            enableWidget(aea, enable);
        }

        enableApp(aea, enable);
        enableNotificationAea(aea, enable);

    }

    protected boolean enabledInSettingsToShowInWidgetList(Aea aea) {
        return ahaSettings.isWidgetEnabled(aea.getPackageName());
    }

    /**
     * The AEA is appended without a duplicate check, and indexOf records its first occurrence. All
     * derived lists are then rebuilt.
     */
    public void addAea(Aea aea) {
        lwmAeaList.add(aea);
        packageNames.put(aea.getPackageName(), lwmAeaList.indexOf(aea));
        populateAndSortAeaLists();
        AhaLog.d("Added aea name=%s, package=%s", aea.getName(), aea.getPackageName());
    }

    /**
     * Goes through the new list package by package. If the existing AEA is an LwmAea with the same
     * id, the new data is copied into it, it takes the new object's slot, and the new object's
     * event observer is removed. A different id counts as a replacement. An unknown package is a
     * new AEA: if it uses the Notification API and has no widget setting, its widget setting
     * defaults to off, and listeners are told it was added. Returns the new or replaced AEAs that
     * use the widget API, since they need an initial image.
     */
    protected List<Aea> syncAeaList(ArrayList<Aea> newAeaList) {
        List<Aea> aeasWithoutInitialImage = new LinkedList<Aea>();
        int i = 0;
        for (Aea newAea : newAeaList) {
            String pkgName = newAea.getPackageName();
            Aea existingAea = getAea(pkgName);
            if (existingAea instanceof LwmAea) {
                if (existingAea.getLwmId() == newAea.getLwmId()) {
                    AhaLog.d("  Updated aea, %s.", newAea.getPackageName());
                    existingAea.copy(newAea);
                    // This makes the existing instance, not the newly built one, the one that ends
                    // up in lwmAeaList.
                    newAeaList.set(i, existingAea);
                    newAea.removeEventObserver();
                } else {
                    AhaLog.d("  Replaced aea, %s.", newAea.getName());
                    if (newAea.usesWidgetApi()) {
                        aeasWithoutInitialImage.add(newAea);
                    }
                }
            } else if (existingAea == null) {
                AhaLog.d(" Added aea, %s.", newAea.getName());

                // If the AEA using NotificationAPI hasn't been configured with the right Settings,
                // update the Settings with the default option
                if (newAea.usesNotificationApi() && !ahaSettings
                        .isWidgetEnabledSet(newAea.getPackageName())) {
                    ahaSettings.enableWidget(newAea.getPackageName(), false);
                }

                if (newAea.usesWidgetApi()) {
                    aeasWithoutInitialImage.add(newAea);
                }

                notifyAeaAdded(newAea);
            }
            // i tracks newAea's position for the set call above.
            i++;
        }

        return aeasWithoutInitialImage;
    }

    public void updateAeaList(ArrayList<Aea> newAeaList) {

        List<Aea> aeasWithoutInitialImage = syncAeaList(newAeaList);

        // Stop those that were un-installed
        ArrayList<Aea> oldAeaList = lwmAeaList;

        // An old AEA missing from the new list counts as uninstalled: its event observer is
        // removed and listeners are told.
        for (Aea oldAea : oldAeaList) {
            if (!newAeaList.contains(oldAea)) {
                AhaLog.d("Deleted aea, %s.", oldAea.getName());
                oldAea.removeEventObserver();
                notifyAeaRemoved(oldAea);
            }
        }

        // The list passed in becomes the master list, including the existing objects swapped into
        // it.
        lwmAeaList = newAeaList;
        // Update the packageNames-index table
        packageNames.clear();
        // The index is rebuilt from scratch so that positions match the new list; for example, [a,
        // b] maps a to 0 and b to 1.
        int i = 0;
        for (Aea aea : lwmAeaList) {
            packageNames.put(aea.getPackageName(), i);
            i++;
        }

        // Regenerate the widget, app and notification lists
        populateAndSortAeaLists();

        // The current image observer is attached again to every widget after the rebuild.
        for (Aea widgetAea : widgetList) {
            widgetAea.setWidgetImageUpdateObserver(widgetImageUpdateObserver);
        }

        for (Aea aeaWithoutInitialImage : aeasWithoutInitialImage) {
            // Only AEAs present in the rebuilt index are asked to start sending their widget
            // image.
            if (packageNames.containsKey(aeaWithoutInitialImage.getPackageName())) {
                aeaWithoutInitialImage.sendWidgetRefreshImageStartIntent();
            }
        }
        // Sent only once the index and all derived lists match the new master list.
        notifyAeaListSynced();
    }

    private int getAeaIndexForPackageNameInFullList(String packageName) {

        // An unknown package gives -1, which getAea turns into null.
        Integer i = packageNames.get(packageName);
        return (i != null) ? i.intValue() : -1;
    }

    public Aea getAea(String packageName) {

        int index = getAeaIndexForPackageNameInFullList(packageName);

        return index > -1 ? lwmAeaList.get(index) : null;
    }

    public List<Aea> getLwmAeaList() {
        return lwmAeaList;
    }

    public List<Aea> getWidgetList() {
        return widgetList;
    }

    protected abstract ArrayList<Aea> getExtensions();

    /**
     * Rebuilds the three lists in master-list order. Only AEAs enabled in settings are included,
     * and widgets also need their widget setting turned on. Sorting is left to the caller.
     */
    protected synchronized void populateAeaLists() {
        // Populate the three lists
        widgetList.clear();
        appList.clear();
        notificationAeaList.clear();

        for (Aea aea : lwmAeaList) {

            if (ahaSettings.isAeaEnabled(aea.getPackageName())) {

                if (enabledInSettingsToShowInWidgetList(aea) && isValidForWidgetList(aea)) {
                    AhaLog.d("Adding %s to widget list.", aea.getName());
                    widgetList.add(aea);
                }

                if (isValidForAppList(aea)) {
                    AhaLog.d("Adding %s to control list.", aea.getName());
                    appList.add(aea);
                }

                if (isValidForNotificationList(aea)) {
                    AhaLog.d("Adding %s to notification list.", aea.getName());
                    notificationAeaList.add(aea);
                }
            }
        }

    }

    /**
     * The steps run in order: rebuild, sort, then save, so the stored orders match the sorted
     * lists. Each step is timed to the log.
     */
    private synchronized void populateAndSortAeaLists() {
        TimingLogger timings = new TimingLogger(
                "NewmanAhaTimings", "populateAndSortAeaLists");

        populateAeaLists();
        timings.addSplit("Adding to lists.");

        sortAeaLists();
        timings.addSplit("Sorting lists.");

        saveWidgetOrder();
        saveAppOrder();
        timings.addSplit("Saving orders.");

        timings.dumpToLog();
    }

    private void sortAeaLists() {
        Collections.sort(widgetList, widgetComparator);
        Collections.sort(appList, appComparator);
    }

    private synchronized void saveWidgetOrder() {
        ahaSettings.setWidgetOrder(widgetList);
    }

    private synchronized void saveAppOrder() {
        ahaSettings.setAppOrder(appList);
    }

    /**
     * The placeholder's image is refreshed even when real widgets exist.
     */
    public void refreshGraphics() {
        if (emptyWidget != null) {
            emptyWidget.refreshWidgetImage();
        }
        for (Aea aea : widgetList) {
            aea.refreshWidgetImage();
        }
    }

    /**
     * A full resync: fetch the extensions, merge them, then remove settings for packages that are
     * no longer indexed. The time taken is logged along with the worst time so far.
     */
    public void refresh() {
        long time = System.currentTimeMillis();

        updateAeaList(getExtensions());
        ahaSettings.removeNonMatchingPackageNames(packageNames.keySet());
        time = (int) (System.currentTimeMillis() - time);
        AhaLog.d("Refreshing AEA list took %d ms.", time);
        worstRefresh = Math.max(worstRefresh, (int) time);
        AhaLog.d("Worst refresh took %d ms, last %d ms.", worstRefresh, time);
    }

    public List<Aea> getAppList() {
        return appList;
    }

    public List<Aea> getNotificationAeaList() {
        return notificationAeaList;
    }

    public boolean isAppListEmpty() {
        return appList.size() == 0;
    }

    public boolean isNotificationAeaListEmpty() {
        return notificationAeaList.size() == 0;
    }

    /**
     * An empty list counts as 1 through the placeholder, or 0 if the factory returned no
     * placeholder. Otherwise the count is the list size; for example, three widgets give 3.
     */
    public int getWidgetCount() {
        // The LWM widget consists of zero or more AEAs.
        Aea firstWidget = getWidget(0);
        int widgetCount = 0;
        if (firstWidget != null) {
            if (firstWidget == emptyWidget) {
                widgetCount = 1;
            } else {
                widgetCount = widgetList.size();
            }
        }
        return widgetCount;
    }

    /**
     * Index 0 on an empty list returns the placeholder; any other index that is out of range
     * throws from the list.
     */
    public Aea getWidget(int widgetIndex) {
        if (widgetIndex == 0 && widgetList.size() == 0) {
            return emptyWidget;
        }
        return widgetList.get(widgetIndex);
    }

    /**
     * The placeholder maps to 0, and an AEA that is not in the list gives -1.
     */
    public int getWidgetIndex(Aea focusedAea) {
        if (focusedAea == emptyWidget) {
            return 0;
        }
        return widgetList.indexOf(focusedAea);
    }

    /**
     * Unlike getWidgetCount, this ignores the placeholder.
     */
    public boolean isLwmWidgetCountNonZero() {
        return widgetList.size() > 0;
    }

    public void setWidgetImageUpdateObserver(WidgetImageUpdateObserver widgetImageUpdateObserver) {
        this.widgetImageUpdateObserver = widgetImageUpdateObserver;
    }

    public synchronized void addListener(AeaListObserver observer) {
        mObservers.add(observer);
    }

    public synchronized void removeListener(AeaListObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Listener callbacks run while this provider's lock is held.
     */
    private synchronized void notifyAeaAdded(Aea aea) {
        for (AeaListObserver observer : mObservers) {
            observer.onAeaAdded(aea);
        }
    }

    private synchronized void notifyAeaRemoved(Aea aea) {
        for (AeaListObserver observer : mObservers) {
            observer.onAeaRemoved(aea);
        }
    }

    private synchronized void notifyAeaListSynced() {
        for (AeaListObserver observer : mObservers) {
            observer.onAeaListSynced();
        }
    }

}
