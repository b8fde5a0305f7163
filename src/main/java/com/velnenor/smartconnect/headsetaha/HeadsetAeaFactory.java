/*
 * Creates an LwmAea for each extension the host reports. Every AEA it creates shares the image
 * factory, intent sender, event provider, source provider and app sort settings passed in at
 * construction. Each AEA's configuration intent states that actions and history are not supported.
 * Requests for an empty widget or a no-events control return null.
 */
package com.velnenor.smartconnect.headsetaha;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.SortSettings;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaFactory;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.EmptyAea;
import com.sonyericsson.j2.content.EventProvider;
import com.sonyericsson.j2.content.LwmAea;
import com.sonyericsson.j2.content.NoEventsAea;
import com.sonyericsson.j2.content.SourceProvider;

public class HeadsetAeaFactory implements AeaFactory {

    private final AhaImageFactory imageFactory;
    private final AhaIntentSender ahaIntentSender;
    private final EventProvider eventProvider;
    private final SourceProvider sourceProvider;
    private final SortSettings mAppSortSettings;

    public HeadsetAeaFactory(AhaImageFactory imageFactory, AhaIntentSender ahaIntentSender,
            EventProvider eventProvider, SourceProvider sourceProvider,
            SortSettings appSortSettings) {
        this.imageFactory = imageFactory;
        this.ahaIntentSender = ahaIntentSender;
        this.eventProvider = eventProvider;
        this.sourceProvider = sourceProvider;
        mAppSortSettings = appSortSettings;
    }

    @Override
    public Aea createNewAea(int lwmId, String name, String packageName,
            ApiUsageConfig apiUsageConfig, String appLevelImageUri, String appLevelBwImageUri,
            String extensionKey, String configurationActivityName, String configurationText,
            String iconUri) {

        // Every AEA gets SortSettings.DUMMY_SORT_SETTINGS in the slot before the app sort
        // settings, and all of them receive the same mAppSortSettings object.
        return new LwmAea(lwmId, apiUsageConfig, name, packageName, appLevelImageUri,
                appLevelBwImageUri, extensionKey, configurationActivityName, configurationText,
                imageFactory, ahaIntentSender, eventProvider, sourceProvider, iconUri,
                SortSettings.DUMMY_SORT_SETTINGS, mAppSortSettings) {

            @Override
            public Intent getConfigurationActivityIntent() {
                // The two flags are added to the intent built by LwmAea. If that intent were null,
                // putExtra would throw a NullPointerException.
                Intent intent = super.getConfigurationActivityIntent();
                intent.putExtra("supports_actions", false);
                intent.putExtra("supports_history", false);
                return intent;
            }

        };
    }

    @Override
    public EmptyAea createEmptyWidget(AeaProvider aeaProvider) {
        return null;
    }

    public NoEventsAea createNoEventsControl(Context context) {
        return null;
    }

}
