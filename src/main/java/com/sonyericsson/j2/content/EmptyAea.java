/*
 * Stands in as an Aea that only supplies a widget image, telling the user that no control apps or
 * no widgets are available. getWidgetImage reads the AeaProvider's current app list on each call
 * to pick one of two text images. It builds each image lazily through the image factory and keeps
 * it until refreshWidgetImage clears both caches. Apart from getPackageName and usesWidgetApi, the
 * other Aea methods return null, zero or false, or do nothing.
 */
package com.sonyericsson.j2.content;

import android.content.Intent;
import android.graphics.Bitmap;

import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.R;

/**
 * Class responsible for "Empty" AEA that is displayed by the widget when no
 * other AEA is available. It returns a widget image telling that no control
 * apps or no widgets are available.
 */
public class EmptyAea implements Aea {

    private final AeaProvider mAeaProvider;
    /**
     * Cached "no widgets" text image; null means it is built on the next getWidgetImage call while
     * apps exist.
     */
    private AhaImage mNoWidgetsImage;
    /**
     * Cached "no control apps" text image; null means it is built on the next getWidgetImage call
     * while the app list is empty.
     */
    private AhaImage mNoWidgetsOrAppsImage;
    private final AhaImageFactory mImageFactory;

    /**
     * Constructor for EmptyAea.
     *
     * @param imageFactory The image factory in charge of creating the default image.
     * @param aeaProvider that will provide the AEA list.
     */
    public EmptyAea(final AhaImageFactory imageFactory, final AeaProvider aeaProvider) {
        mAeaProvider = aeaProvider;
        mImageFactory = imageFactory;
        // Only nulls the two caches here, so no image is created until getWidgetImage is first
        // called.
        refreshWidgetImage();
    }

    @Override
    public AhaImage getWidgetImage() {
        AhaImage textImage = null;
        // Checked on every call, so the image follows the provider's current list without a
        // refresh: an empty list gives the no-control-apps text, and a list of one or more apps
        // gives the no-widgets text.
        if (mAeaProvider.getAppList().size() == 0) {
            // Created once and reused until refreshWidgetImage resets the field.
            if (mNoWidgetsOrAppsImage == null) {
                mNoWidgetsOrAppsImage = mImageFactory.createWidgetTextImage(
                        R.string.no_control_apps_available);
            }
            textImage = mNoWidgetsOrAppsImage;
        } else {
            // Same lazy creation as above, for the image shown while apps exist.
            if (mNoWidgetsImage == null) {
                mNoWidgetsImage = mImageFactory.createWidgetTextImage(
                        R.string.no_widgets_available);
            }
            textImage = mNoWidgetsImage;
        }
        return textImage;
    }

    @Override
    public int getIndexOfFirstEventToShow() {
        return 0;
    }

    @Override
    public void markEventAsRead(final Event event) {
    }

    @Override
    public ApiUsageConfig getApiUsageConfig() {
        return null;
    }

    @Override
    public int getTotalEventCount() {
        return 0;
    }

    @Override
    public void setWidgetImageUpdateObserver(final WidgetImageUpdateObserver observer) {

    }

    @Override
    public void removeEventObserver() {

    }

    @Override
    public AhaImage getNameImage() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getLwmId() {
        return 0;
    }

    @Override
    public int getDefaultSortOrder() {
        return 0;
    }

    @Override
    public int getWidgetSortOrder() {
        return 0;
    }

    @Override
    public int getAppSortOrder() {
        return 0;
    }

    @Override
    public int getUnreadEventCount() {
        return 0;
    }

    @Override
    public void sendWidgetRefreshImageStopIntent() {
    }

    @Override
    public void sendWidgetRefreshImageStartIntent() {
    }

    @Override
    public void sendIntent(final String sendIntent) {
    }

    @Override
    public void sendIntent(final Intent intent) {
    }

    @Override
    public void sendConnectionStatusIntent(final boolean connected) {
    }

    @Override
    public Event getEvent(final int index) {
        return null;
    }

    @Override
    public String getAppLevelImageUri() {
        return null;
    }

    @Override
    public String getIconUri() {
        return null;
    }

    @Override
    public void refreshWidgetImage() {
        // Dropping both cached images makes the next getWidgetImage ask the image factory for
        // fresh ones, whichever branch it takes.
        mNoWidgetsImage = null;
        mNoWidgetsOrAppsImage = null;
    }

    @Override
    public void onEventDataChanged(final Source source) {
    }

    @Override
    public void setWidgetBitmap(final String imageUri) {
    }

    @Override
    public void setWidgetBitmap(final byte[] widgetImagePngBytes) {
    }

    @Override
    public void setWidgetBitmap(final Bitmap bitmap) {
    }

    @Override
    public void sendSensorErrorIntent(final int sensorError) {
    }

    @Override
    public String getPackageName() {
        // Returns the fully qualified class name, so callers that key on the package name get a
        // non-null string.
        return this.getClass().getName();
    }

    @Override
    public boolean isExtensionKeyMatching(final String extensionKey) {
        return false;
    }

    @Override
    public String getConfigurationActivity() {
        return null;
    }

    @Override
    public String getExtensionKey() {
        return null;
    }

    @Override
    public String getConfigurationText() {
        return null;
    }

    @Override
    public Intent getConfigurationActivityIntent() {
        return null;
    }

    @Override
    public AhaImage getAppIconImage() {
        return null;
    }

    @Override
    public AhaImage getAppIconBwImage() {
        return null;
    }

    @Override
    public int getIndexOfEvent(final Event event) {
        return 0;
    }

    @Override
    public boolean usesWidgetApi() {
        // The only API reported as used, since this AEA supplies nothing but the widget image.
        return true;
    }

    @Override
    public boolean usesControlApi() {
        return false;
    }

    @Override
    public boolean usesSensorApi() {
        return false;
    }

    @Override
    public boolean usesNotificationApi() {
        return false;
    }

    @Override
    public void copy(final Aea connectedAea) {
    }

    @Override
    public ControlAea getNoEvents() {
        return null;
    }

    @Override
    public Source getFirstSource() {
        return null;
    }

    @Override
    public void handleTouch(final int touchType, final int x, final int y) {
    }
}
