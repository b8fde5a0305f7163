/*
 * Leaves out of the extensions list the Aea whose package name equals CallLogAeaAdaptor's call log
 * package name; every other package is included.
 */
package com.velnenor.smartconnect.headsetaha.preferences;

import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.preferences.Extensions;
import com.velnenor.smartconnect.headsetaha.CallLogAeaAdaptor;

public class HeadsetExtensions extends Extensions {
    @Override
    protected boolean isExtensionSupposedToIncludedInList(Aea aea) {
        return !aea.getPackageName().equals(CallLogAeaAdaptor.getCallLogPackageName());
    }
}
