/*
 * Exposes the host-app permission name as a compile-time string constant.
 */
package com.sonyericsson.extras.smartwirelessheadsetpro;

public final class Manifest {
    public static final class permission {
        public static final String HOSTAPP_PERMISSION="com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION";
    }
}
