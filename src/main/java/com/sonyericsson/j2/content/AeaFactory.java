/*
 * Creates AEA objects: the placeholder empty widget, bound to its provider, and regular AEAs built
 * from their id, names, API usage, icon URIs and configuration details.
 */
package com.sonyericsson.j2.content;

import com.sonyericsson.j2.ApiUsageConfig;

public interface AeaFactory {
    String EMPTY_WIDGET_NAME = "Empty Widget";
    String EMPTY_WIDGET_PACKAGE_NAME = "com.sonyericsson.extras.smartwatch.emptywidget";

    EmptyAea createEmptyWidget(AeaProvider aeaProvider);

    Aea createNewAea(int lwmId, String name, String packageName,
            ApiUsageConfig apiUsageConfig, String extensionKey, String iconUri,
            String appLevelImageUri, String configurationActivity, String configurationActivityType,
            String configurationText);
}
