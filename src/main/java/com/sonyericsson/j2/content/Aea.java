package com.sonyericsson.j2.content;

import android.content.Intent;
import android.graphics.Bitmap;

import com.sonyericsson.j2.ApiUsageConfig;

/**
 * An extension application as shown on the accessory, with its events, images and API usage.
 */
public interface Aea {
    public String getPackageName();

    /**
     * @return the name of the AEA
     */
    String getName();

    AhaImage getNameImage();

    AhaImage getWidgetImage();

    AhaImage getAppIconImage();

    AhaImage getAppIconBwImage();

    /**
     * Refreshes the current widget image.
     */
    void refreshWidgetImage();

    /**
     * @return true if the AEA uses the widget API.
     */
    boolean usesWidgetApi();

    /**
     * @return true if the AEA uses the Control API.
     */
    boolean usesControlApi();

    /**
     * @return True if the aea uses the Notification API.
     */
    boolean usesNotificationApi();

    boolean usesSensorApi();

    String getExtensionKey();

    /**
     * Compares the given key with this AEA's own extension key.
     */
    boolean isExtensionKeyMatching(String extensionKey);

    /**
     * @return the number of events
     */
    int getTotalEventCount();

    /**
     * @return Number of unread events
     */
    int getUnreadEventCount();

    /**
     * Returns the event with a given index.
     * @param index of the focused event
     * @return the event at the specified index.
     */
    Event getEvent(int index);

    int getIndexOfEvent(Event event);

    /**
     * Index in the event list where display should start.
     */
    int getIndexOfFirstEventToShow();

    /**
     * @return an Aea instance that is shown when the Aea does not have any events.
     */
    ControlAea getNoEvents();

    ApiUsageConfig getApiUsageConfig();

    /**
     * Takes over the state of another instance; used to update an existing AEA in place rather
     * than replace it.
     */
    void copy(Aea aeaToCopyFrom);

    String getIconUri();

    String getAppLevelImageUri();

    void setWidgetBitmap(byte[] bitmapBytes);

    void setWidgetImageUpdateObserver(
            WidgetImageUpdateObserver widgetImageUpdateObserver);

    /**
     * Identifier used to tell whether a reinstalled package is the same AEA.
     */
    int getLwmId();

    /**
     * Detaches the event observer; called when an instance is discarded or uninstalled.
     */
    void removeEventObserver();

    int getAppSortOrder();

    int getWidgetSortOrder();

    int getDefaultSortOrder();

    void setWidgetBitmap(Bitmap bitmap);

    void setWidgetBitmap(String fileUri);

    Source getFirstSource();

    /**
     * Forwards a touch of the given type at the given position on the accessory to this AEA.
     */
    void handleTouch(int eventType, int x, int y);

    void sendIntent(android.content.Intent intent);

    /**
     * Sends an intent.
     *
     * @param action
     *            the action of the intent.
     */
    void sendIntent(String action);

    void markEventAsRead(Event event);

    String getConfigurationActivity();
    Intent getConfigurationActivityIntent();
    String getConfigurationText();

    void onEventDataChanged(Source source);

    void sendConnectionStatusIntent(boolean connected);

    void sendSensorErrorIntent(int errorCode);

    void sendWidgetRefreshImageStartIntent();

    void sendWidgetRefreshImageStopIntent();

}
