package com.sonyericsson.j2;

import com.sonyericsson.j2.content.Aea;

import java.util.List;

public interface SortSettings {

    /**
     * No-op implementation: writes are ignored and getOrder returns 0 whatever default is passed.
     */
    public static final SortSettings DUMMY_SORT_SETTINGS = new SortSettings() {

        @Override
        public void setOrder(String packageName, int order) {
            // Do nothing
        }

        @Override
        public void setOrder(List<Aea> aeaList) {
            // Do nothing
        }

        @Override
        public int getOrder(String packageName, int defaultOrder) {
            // Returns 0 rather than defaultOrder, so every package sorts equal.
            return 0;
        }

        @Override
        public void removeOrder(String packageName) {
            // Do nothing
        }
    };

    /**
     * Sets the order of apps.
     *
     * @param packageName the pkgName for the app
     * @param order the order of the app
     */
    public void setOrder(String packageName, int order);

    /**
     * Sets the sort order of a list of apps
     *
     * @param aeaList to be set, in order
     */
    public void setOrder(List<Aea> aeaList);

    /**
     * Gets the order for the app
     *
     * @param pkgName the package name of the app
     * @param defaultOrder the order returned if none is stored
     * @return order of the package
     */
    public int getOrder(String pkgName, int defaultOrder);

    /**
     * Removes order of specific package
     *
     * @param packageName to remove
     */
    public void removeOrder(String packageName);

}
