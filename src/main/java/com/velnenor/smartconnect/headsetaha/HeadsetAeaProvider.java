/*
 * Changes the base provider's extension list so that the call log entry is the AEA handed to the
 * constructor rather than the externally registered one. That AEA is also left out of the app
 * list.
 */
package com.velnenor.smartconnect.headsetaha;

import android.content.ContentResolver;
import android.content.Context;

import com.sonyericsson.j2.AhaSettings;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.LwmAeaProvider;

import java.util.ArrayList;

public class HeadsetAeaProvider extends LwmAeaProvider {
    private final Aea mCallLogAea;

    public HeadsetAeaProvider(AhaSettings ahaSettings, AeaFactory aeaFactory,
            ContentResolver resolver, Context c, String hostAppPkgName, Aea callLogAea) {
        super(ahaSettings, aeaFactory, resolver, c, hostAppPkgName);
        mCallLogAea = callLogAea;
    }

    @Override
    protected boolean isValidForAppList(Aea aea) {
        // This is an identity check, so only the injected instance is excluded; every other AEA
        // passes only if usesControlApi returns true.
        return ((aea != mCallLogAea)
                && aea.usesControlApi());   // allow any handled by a control api
    }

    @Override
    protected ArrayList<Aea> getExtensions() {
        ArrayList<Aea> extensions = super.getExtensions();
        // Removal runs before the add, so the package-name match can only find an entry from the
        // base list and never the internal AEA.
        removeExternalCallLogExtension(extensions);
        addInternalCallLogExtension(extensions);

        return extensions;
    }

    private void removeExternalCallLogExtension(ArrayList<Aea> extensions) {
        Aea lwmCallLogAea = null;

        // The loop stops at the first entry with the matching package name, so any later
        // duplicates stay in the list.
        for (Aea aea : extensions) {
            if (aea.getPackageName().equals(mCallLogAea.getPackageName())) {
                lwmCallLogAea = aea;
                break;
            }
        }
        if (lwmCallLogAea != null) {
            extensions.remove(lwmCallLogAea);
        }
    }

    private void addInternalCallLogExtension(ArrayList<Aea> extensions) {
        extensions.add(mCallLogAea);
    }
}
