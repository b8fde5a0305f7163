/*
 * Persists a sort position per package as an int in one SharedPreferences file, keyed by package
 * name. setOrder(List) rewrites positions from list order in a single commit, and packages absent
 * from that list keep their old values.
 */
package com.sonyericsson.j2;

import android.content.SharedPreferences;

import com.sonyericsson.j2.content.Aea;

import java.util.List;

public class StoredSortSettings implements SortSettings {

    private SharedPreferences mPreferences;

    public StoredSortSettings(SharedPreferences settings) {
        mPreferences = settings;
    }

    @Override
    public void setOrder(String packageName, int order) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(packageName, order);
        editor.commit();
    }

    @Override
    public void setOrder(List<Aea> aeaList) {
        SharedPreferences.Editor editor = mPreferences.edit();
        int order = 0;
        for (Aea aea : aeaList) {
            // Positions start at 0: a list [x, y, z] stores x=0, y=1, z=2.
            editor.putInt(aea.getPackageName(), order++);
        }
        editor.commit();
    }

    @Override
    public int getOrder(String pkgName, int defaultOrder) {
        // Returns defaultOrder when the package has no stored position.
        return mPreferences.getInt(pkgName, defaultOrder);
    }

    @Override
    public void removeOrder(String packageName) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(packageName);
        editor.commit();
    }

}
