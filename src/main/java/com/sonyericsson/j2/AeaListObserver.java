package com.sonyericsson.j2;

import com.sonyericsson.j2.content.Aea;

/**
 * Observes additions and removals in the AEA list.
 */
public interface AeaListObserver {
    void onAeaAdded(Aea aea);

    void onAeaRemoved(Aea aea);

    void onAeaListSynced();
}
