/*
 * Supplies the host with the Call Log extension's registration data. It asks for control API
 * version 1 and version 0 of the notification, widget and sensor APIs. It builds android.resource
 * URIs for three drawables and puts them, with the name and extension key, into one ContentValues.
 * It accepts a display only when its width and height match a row of
 * CallLogExtension.DISPLAY_SIZES. The context given to the constructor supplies the package name
 * and resources behind every URI and the name.
 */
package com.sonyericsson.extras.liveware.extension.call_log;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The Call Log registration information.
 */
public class CallLogRegistrationInformation extends RegistrationInformation {

    private final Context mContext;

    protected CallLogRegistrationInformation(final Context context) {
        if (context == null) {
            // The context is checked here because getExtensionRegistrationConfiguration
            // dereferences it later, where a null would fail far from its cause.
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    @Override
    public int getRequiredControlApiVersion() {
        return 1;
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        return 0;
    }

    @Override
    public int getRequiredWidgetApiVersion() {
        return 0;
    }

    @Override
    public int getRequiredSensorApiVersion() {
        return 0;
    }

    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        String iconHostapp = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(mContext.getPackageName())
                .appendPath(Integer.toString(R.drawable.newman_call_log_application_icn)).build().toString();

        String iconExtensionBw = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(mContext.getPackageName())
                .appendPath(Integer.toString(R.drawable.lance_call_log_applevel_icn)).build().toString();

        String iconExtension = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(mContext.getPackageName())
                .appendPath(Integer.toString(R.drawable.newman_call_log_applevel_icn)).build().toString();       
        

        ContentValues values = new ContentValues();
        values.put("name", mContext.getResources()
                .getString(R.string.extension_name));
        values.put("extension_key", CallLogExtension.EXTENSION_KEY);
        values.put("iconLargeUri", iconHostapp);
        values.put("extensionIconUri", iconExtension);
        values.put("extensionIconUriBlackWhite", iconExtensionBw);

        return values;
    }

    @Override
    public boolean isDisplaySizeSupported(final int width, final int height) {
        boolean supported = false;
        // Width and height are compared separately by index. With the single row {128, 36}, a 128
        // by 36 display is supported, while 36 by 128 is not.
        for (int i = 0; i < CallLogExtension.DISPLAY_SIZES.length; i++) {
            if (width == CallLogExtension.DISPLAY_SIZES[i][CallLogExtension.DISPLAY_WIDTH_INDEX]
                    && height == CallLogExtension.DISPLAY_SIZES[i][CallLogExtension.DISPLAY_HEIGHT_INDEX]) {
                supported = true;
                break;
            }
        }
        return supported;
    }
}
