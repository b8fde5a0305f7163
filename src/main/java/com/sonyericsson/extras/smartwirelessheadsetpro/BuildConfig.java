package com.sonyericsson.extras.smartwirelessheadsetpro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
