/*
 * Builds one call log AEA for the headset host when the adaptor is constructed, and getAea always
 * returns that same instance. Intents sent through it start CallLogService inside this app instead
 * of being broadcast, and it creates no event observer. Its package name comes from
 * getCallLogPackageName, and HeadsetAeaProvider compares against the package name this AEA reports
 * to find and replace an externally listed call log extension.
 */
package com.velnenor.smartconnect.headsetaha;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.extras.liveware.extension.call_log.CallLogExtension;
import com.sonyericsson.extras.liveware.extension.call_log.CallLogService;
import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.BaseAea;
import com.sonyericsson.j2.content.EventObserver;

/**
 * Adaptor that constructs an AEA from the call log extension, so that it can be used by headsetaha.
 */
public class CallLogAeaAdaptor {
    private BaseAea mCallLogAea;

    public CallLogAeaAdaptor(final Context context, final AhaImageFactory imageFactory) {
        ApiUsageConfig apiUsageConfig = new ApiUsageConfig(false, false, true, false);

        String name = context.getResources().getString(R.string.extension_name);

        String appLevelImageUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(Integer.toString(R.drawable.newman_call_log_application_icn))
                .toString();

        String appLevelBwImageUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(Integer.toString(R.drawable.lance_call_log_applevel_icn))
                .toString();

        String iconUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(Integer.toString(R.drawable.newman_call_log_applevel_icn))
                .toString();

        String extensionKey = CallLogExtension.EXTENSION_KEY;

        // Only sendBroadcast is overridden, and it starts a service instead. Each intent gets this
        // app's package under "aha_package_name" and an explicit CallLogService class, so
        // context.startService delivers it to the bundled service.
        AhaIntentSender callLogIntentSender = new AhaIntentSender(){

            @Override
            public void sendBroadcast(Intent intent) {
                intent.putExtra("aha_package_name", context.getPackageName());
                intent.setClass(context, CallLogService.class);
                context.startService(intent);
            }
        };

        // The AEA id is fixed at 0. Its package is the Java package of CallLogService, not the
        // application package from context.getPackageName().
        mCallLogAea = new BaseAea(0, apiUsageConfig, name, CallLogAeaAdaptor.getCallLogPackageName(),
                appLevelImageUri, appLevelBwImageUri, extensionKey, null,
                null, imageFactory, callLogIntentSender, null, null, iconUri) {

            @Override
            protected EventObserver createEventObserver() {
                return null;   // Events from the call log extension are not used here
            }
        };
    }

    public Aea getAea() {
        return mCallLogAea;
    }

    /**
     * This returns the Java package that declares CallLogService, which can differ from the
     * installed application's package name.
     */
    public static String getCallLogPackageName() {
        return CallLogService.class.getPackage().getName();
    }
}
