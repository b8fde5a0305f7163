/*
 * Base for extensions whose widget image is rebuilt here from their notification events. It
 * supplies an event observer only when the extension uses the notification API without the widget
 * API. That observer answers every kind of event change by regenerating the widget image, but only
 * for sources whose package matches this extension. Construction and everything else is left to
 * BaseAea.
 */
package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.SortSettings;

/**
 * An LwmAea is an {@link Aea} that may have a widget API in newman. 
 * It overrides the {@link EventObserver} to regenerate its widget image.
 */
public abstract class LwmAea extends BaseAea {
    public LwmAea(int id, ApiUsageConfig apiUsageConfig, String name, String packageName, String appLevelImageUri,
            String appLevelBwImageUri, String extensionKey, String configurationActivity,
            String configurationText, AhaImageFactory ahaImageFactory,
            AhaIntentSender intentSender, EventProvider eventProvider,
            SourceProvider sourceProvider, String iconLargeUri,
            SortSettings widgetSortSettings, SortSettings notificationAppSortSettings) {
        super(id, apiUsageConfig, name, packageName, appLevelImageUri, appLevelBwImageUri, extensionKey,
                configurationActivity, configurationText, ahaImageFactory, intentSender, 
                eventProvider, sourceProvider, iconLargeUri, widgetSortSettings, notificationAppSortSettings);
    }

    /***
     * {@inheritDoc}
     */
    @Override
    protected EventObserver createEventObserver() {
        // The observer is only needed if the notification api is used and the widget api is not used.
        if (usesNotificationApi() && !usesWidgetApi()) {
            // All four callbacks route to generateNewWidgetImage, so new unread events, old events
            // added or removed, a changed unread count or a full delete each trigger a rebuild.
            return new EventObserver() {
                @Override
                public void onUnreadEventsAdded(Source source) {
                    generateNewWidgetImage(source);
                }

                @Override
                public void onOldEventsAddedOrDeleted(Source source) {
                    generateNewWidgetImage(source);
                }

                @Override
                public void onUnreadCountChanged(Source source) {
                    generateNewWidgetImage(source);
                }

                @Override
                public void onAllEventsDeleted(Source source) {
                    generateNewWidgetImage(source);
                }

                @Override
                public String toString() {
                    // LwmAea.this is needed because a bare getName() would not reach the enclosing
                    // extension from inside the anonymous class.
                    return LwmAea.this.getName();
                }
            };
        }
        return null;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getName();
    }

    private void generateNewWidgetImage(Source source) {
        // Events from other packages are ignored, and the image is rebuilt and listeners are told
        // only for this extension's own package.
        if (source.getPackageName().equals(packageName)) {
            widgetImage = imageFactory.createWidgetImage(this);
            AhaLog.d("New widget image was generated for %s.", name);
            // Listeners are notified after widgetImage has been replaced, so any of them that
            // reads it gets the new image.
            notifyWidgetImageUpdated();
        }
    }
}
