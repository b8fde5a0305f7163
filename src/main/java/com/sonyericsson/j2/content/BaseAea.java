/*
 * Holds the shared state of one extension: its package name, display strings, API usage flags and
 * lazily built images. Its work goes to an EventProvider, SourceProvider, AhaImageFactory and
 * AhaIntentSender, and every event query is keyed by the package name. Every outgoing broadcast
 * passes through sendIntent(Intent), which targets the intent at that package and adds the
 * extension key. The widget image is built on first request or replaced through the
 * setWidgetBitmap overloads; one stored Adler32 checksum drops repeated identical updates, so only
 * real changes reach the single registered WidgetImageUpdateObserver. Subclasses supply the event
 * observer, which the constructor registers.
 */
package com.sonyericsson.j2.content;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.sonyericsson.j2.AhaIntentSender;
import com.sonyericsson.j2.ApiUsageConfig;
import com.sonyericsson.j2.SortSettings;

import java.util.zip.Adler32;

/**
 * Base implementation of AEA.
 */
public abstract class BaseAea implements Aea {
    /**
     * Event provider.
     */
    protected final EventProvider eventProvider;
    /**
     * Name String.
     */
    protected String name = "";
    /**
     * The Name of the Package.
     */
    protected String packageName = "";
    /**
     * Observer.
     */
    protected EventObserver eventObserver;
    /**
     * Aha Image Factory.
     */
    protected final AhaImageFactory imageFactory;
    /**
     * Aha Image.
     */
    protected AhaImage widgetImage;

    private final SortSettings widgetSortSettings;
    private final SortSettings appSortSettings;
    private final int lwmId;
    private AhaIntentSender ahaIntentSender;
    private final SourceProvider sourceProvider;
    private String configurationActivity;
    private String configurationText;
    private ApiUsageConfig apiUsageConfig;
    /**
     * Built on the first getAppIconImage call and reset to null by copy(), so the next call
     * rebuilds it from the current URI.
     */
    private AhaImage appLevelImage;
    private String appLevelImageUri;
    private String iconUri = "";
    private String extensionKey;
    private String mAppLevelBwImageUri;
    private AhaImage mAppLevelBwImage;
    /**
     * One Adler32 instance is reused by every checksum call and reset each time.
     */
    private final Adler32 mAdler32 = new Adler32();
    /**
     * Checksum of the last accepted widget input, shared by all setWidgetBitmap overloads and
     * setWidgetImage; an update whose checksum equals it is ignored.
     */
    private long mWidgetChecksum;
    /**
     * Only one observer is held; setting a new one replaces the old, and null means no
     * notifications are sent.
     */
    private WidgetImageUpdateObserver widgetImageUpdateObserver;

    /**
     * Constructor.
     * @param lwmId Native code id.
     * @param apiUsageConfig Api usage config.
     * @param name The name string.
     * @param packageName The package name.
     * @param appLevelImageUri app level icon.
     * @param appLevelBwImageUri uri of the app level Bw icon.
     * @param extensionKey the extension key.
     * @param configurationActivity activity to launch when showing config.
     * @param configurationText text to display when showing config.
     * @param ahaImageFactory the image factory
     * @param ahaIntentSender aha intent sender
     * @param eventProvider event provider
     * @param sourceProvider source provider
     * @param iconUri the uri of the application icon.
     * @param widgetSortSettings sort settings
     * @param appSortSettings sort settings
     */
    public BaseAea(final int lwmId, final ApiUsageConfig apiUsageConfig, final String name,
            final String packageName, final String appLevelImageUri, final String appLevelBwImageUri,
            final String extensionKey, final String configurationActivity,
            final String configurationText, final AhaImageFactory ahaImageFactory,
            final AhaIntentSender ahaIntentSender, final EventProvider eventProvider,
            final SourceProvider sourceProvider, final String iconUri,
            final SortSettings widgetSortSettings, final SortSettings appSortSettings) {

        this.widgetSortSettings = widgetSortSettings;
        this.appSortSettings = appSortSettings;
        this.lwmId = lwmId;
        this.ahaIntentSender = ahaIntentSender;
        this.imageFactory = ahaImageFactory;
        this.eventProvider = eventProvider;
        this.sourceProvider = sourceProvider;
        this.configurationActivity = configurationActivity;
        this.configurationText = configurationText;
        this.apiUsageConfig = apiUsageConfig;
        this.appLevelImageUri = appLevelImageUri;
        mAppLevelBwImageUri = appLevelBwImageUri;

        // A null name, package name or icon URI keeps the empty-string default, so later equals,
        // hashCode and intent building never see null there; extensionKey may stay null.
        if (name != null) {
            this.name = name;
        }
        if (packageName != null) {
            this.packageName = packageName;
        }
        if (iconUri != null) {
            this.iconUri = iconUri;
        }
        this.extensionKey = extensionKey;

        // This runs inside the base constructor, before any subclass constructor body, so an
        // override must not depend on fields that the subclass sets in its own constructor. A null
        // result means nothing is registered.
        eventObserver = createEventObserver();
        if (eventObserver != null) {
            eventProvider.addObserver(eventObserver);
        }
    }

    /**
     * Constructor without sort settings.
     *
     * @param lwmId Native code id.
     * @param apiUsageConfig Api usage config.
     * @param name The name string.
     * @param packageName The package name.
     * @param appLevelImageUri app level icon.
     * @param appLevelBwImageUri uri of the app level Bw icon.
     * @param extensionKey the extension key.
     * @param configurationActivity activity to launch when showing config.
     * @param configurationText text to display when showing config.
     * @param ahaImageFactory the image factory
     * @param ahaIntentSender aha intent sender
     * @param eventProvider event provider
     * @param sourceProvider source provider
     * @param iconUri the uri of the application icon.
     */
    public BaseAea(final int lwmId, final ApiUsageConfig apiUsageConfig, final String name,
            final String packageName, final String appLevelImageUri, final String appLevelBwImageUri,
            final String extensionKey, final String configurationActivity,
            final String configurationText, final AhaImageFactory ahaImageFactory,
            final AhaIntentSender ahaIntentSender, final EventProvider eventProvider,
            final SourceProvider sourceProvider, final String iconUri) {

        // Both sort settings fall back to SortSettings.DUMMY_SORT_SETTINGS, so the sort-order
        // getters still have an object to ask.
        this(lwmId, apiUsageConfig, name, packageName, appLevelImageUri, appLevelBwImageUri,
                extensionKey, configurationActivity, configurationText, ahaImageFactory,
                ahaIntentSender, eventProvider, sourceProvider, iconUri,
                SortSettings.DUMMY_SORT_SETTINGS, SortSettings.DUMMY_SORT_SETTINGS);
    }

    protected abstract EventObserver createEventObserver();

    @Override
    public void removeEventObserver() {
        // Does nothing when createEventObserver returned null, so nothing was registered.
        if (eventObserver != null) {
            eventProvider.removeObserver(eventObserver);
        }
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getLwmId()
     */
    @Override
    public int getLwmId() {
        return lwmId;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getAppIconImage()
     */
    @Override
    public AhaImage getAppIconImage() {
        if (appLevelImage == null) {
            appLevelImage = imageFactory.createAppLevelImage(appLevelImageUri);
        }
        return appLevelImage;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getAppIconBwImage()
     */
    @Override
    public AhaImage getAppIconBwImage() {
        if (mAppLevelBwImage == null) {
            // Built from the black-and-white URI through the same factory method as the colour
            // icon, and cached separately.
            mAppLevelBwImage = imageFactory.createAppLevelImage(mAppLevelBwImageUri);
        }
        return mAppLevelBwImage;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getConfigurationActivity()
     */
    @Override
    public String getConfigurationActivity() {
        return configurationActivity;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getConfigurationActivityIntent()
     */
    @Override
    public Intent getConfigurationActivityIntent() {
        final Intent intent = new Intent();
        // The component is built from the package name and activity class name; a null
        // configurationActivity still reaches the ComponentName constructor.
        intent.setComponent(new ComponentName(packageName, configurationActivity));
        return intent;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getConfigurationText()
     */
    @Override
    public String getConfigurationText() {
        return configurationText;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getIconUri()
     */
    @Override
    public String getIconUri() {
        return iconUri;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getEvent(int)
     */
    @Override
    public Event getEvent(final int index) {
        return eventProvider.getEvent(packageName, index);
    }

    @Override
    public String getExtensionKey() {
        return extensionKey;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public AhaImage getNameImage() {
        return imageFactory.createAppListNameTextImage(getName());
    }

    @Override
    public int getTotalEventCount() {
        // Counts above 255 are capped, so 300 events in the provider are reported as 255.
        return Math.min(255, eventProvider.getTotalEventCount(packageName));
    }

    @Override
    public int getUnreadEventCount() {
        return Math.min(255, eventProvider.getUnreadEventCount(packageName));
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getPackageName()
     */
    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#getWidgetImage()
     */
    @Override
    public AhaImage getWidgetImage() {
        // Built lazily: widget API gives a factory image with no bitmap, otherwise the
        // notification API renders one from this AEA. If neither API is used the field stays null,
        // null is returned, and the build is tried again on the next call.
        if (widgetImage == null) {
            if (apiUsageConfig.usesWidgetApi()) {
                widgetImage = imageFactory.createWidgetImage((Bitmap)null);
            } else if (apiUsageConfig.usesNotificationApi()) {
                widgetImage = imageFactory.createWidgetImage(this);
            }
        }
        return widgetImage;
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#handleTouch(int, int, int)
     */
    @Override
    public void handleTouch(final int eventType, final int x, final int y) {
        sendWidgetTouchIntent(eventType, x, y);
    }

    @Override
    public boolean isExtensionKeyMatching(final String otherExtensionKey) {
        // Two null keys match; a null argument never matches a non-null key, and a non-null
        // argument is compared with equals, so it never matches a null key.
        boolean isMatching = false;
        if (otherExtensionKey == null && this.extensionKey == null) {
            isMatching = true;
        } else if (otherExtensionKey != null) {
            isMatching = otherExtensionKey.equals(this.extensionKey);
        }
        return isMatching;
    }

    @Override
    public void sendIntent(final Intent intent) {

        // Changes the caller's intent in place: the broadcast is limited to this package and
        // always carries the extension key, even when it is null.
        intent.setPackage(packageName);
        intent.putExtra("extension_key", extensionKey);
        ahaIntentSender.sendBroadcast(intent);
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#sendIntent(String)
     */
    @Override
    public void sendIntent(final String action) {
        final Intent intent = new Intent(action);
        sendIntent(intent);
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#sendConnectionStatusIntent(boolean)
     */
    @Override
    public void sendConnectionStatusIntent(final boolean statusIsConnected) {
        final String action = "com.sonyericsson.extras.liveware.aef.registration.ACCESSORY_CONNECTION";
        final Intent intent = new Intent(action);
        // The boolean travels as an int extra: true sends 1, false sends 0.
        int connected = 0;
        if (statusIsConnected) {
            connected = 1;
        }
        intent.putExtra("connnection_status", connected);
        sendIntent(intent);
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#sendSensorErrorIntent(int)
     */
    @Override
    public void sendSensorErrorIntent(final int sensorId) {
        final String action = "com.sonyericsson.extras.aef.sensor.ERROR_MESSSAGE";
        final Intent intent = new Intent(action);
        // The error code is always 0; only the sensor id varies.
        intent.putExtra("error_code", 0);
        intent.putExtra("sensor_id", sensorId);
        sendIntent(intent);
    }

    @Override
    public void sendWidgetRefreshImageStartIntent() {
        // Both refresh requests are sent only to extensions using the widget API.
        if (usesWidgetApi()) {
            sendIntent("com.sonyericsson.extras.aef.widget.START_REFRESH_IMAGE_REQUEST");
        }
    }

    @Override
    public void sendWidgetRefreshImageStopIntent() {
        if (usesWidgetApi()) {
            sendIntent("com.sonyericsson.extras.aef.widget.STOP_REFRESH_IMAGE_REQUEST");
        }
    }

    private void sendWidgetTouchIntent(final int eventType, final int x, final int y) {
        Log.d("Widget", "Requesting image update: " + packageName);
        final Intent i = new Intent("com.sonyericsson.extras.aef.widget.ONTOUCH");
        int ypos = y;
        i.putExtra("widget_event_type", eventType);
        i.putExtra("widget_event_x_pos", x);
        // The y coordinate is moved up by 18 before sending, so a touch at y = 50 arrives as 32; x
        // is sent unchanged.
        ypos -= 18;
        i.putExtra("widget_event_y_pos", ypos);
        sendIntent(i);
    }

    @Override
    public void setWidgetBitmap(final String imageUri) {
        // The checksum is over the URI string's bytes, not the image, so passing the same URI
        // again skips reloading even if the file behind it changed. The URI must not be null.
        final long newCheckSum = calcChecksum(imageUri.getBytes());
        if (mWidgetChecksum != newCheckSum) {
            mWidgetChecksum = newCheckSum;
            widgetImage = imageFactory.createWidgetImage(imageUri);
            notifyWidgetImageUpdated();
        }
    }

    @Override
    public void setWidgetBitmap(final byte[] pngBitmap) {
        final long newCheckSum = calcChecksum(pngBitmap);
        if (mWidgetChecksum != newCheckSum) {
            mWidgetChecksum = newCheckSum;
            // The PNG bytes themselves are checksummed before decoding, so identical bytes are
            // never decoded twice in a row.
            widgetImage = imageFactory.createWidgetImage(PngDecoder.decodeBytes(pngBitmap));
            notifyWidgetImageUpdated();
        }
    }

    private long calcChecksum(final byte[] data) {
        // Resetting first keeps bytes from the previous call out of this sum.
        mAdler32.reset();
        mAdler32.update(data);
        return mAdler32.getValue();
    }

    @Override
    public void setWidgetBitmap(final Bitmap bm) {
        // Unlike the other overloads, the image is always built first; the change check then runs
        // on its rendered data inside setWidgetImage.
        setWidgetImage(imageFactory.createWidgetImage(bm));
    }

    /**
     * Set the widget image and notify the observer if its content changed.
     */
    public void setWidgetImage(final AhaImage widgetImage) {
        // The new image is stored even when its checksum is unchanged; only the observer
        // notification depends on the change.
        this.widgetImage = widgetImage;
        // The checksum is taken over the data returned for scale 0.
        final long newCheckSum = calcChecksum(widgetImage.getImageData(0));
        if (mWidgetChecksum != newCheckSum) {
            mWidgetChecksum = newCheckSum;
            notifyWidgetImageUpdated();
        }
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#usesControlApi()
     */
    @Override
    public boolean usesControlApi() {
        return apiUsageConfig.usesControlApi();
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#usesNotificationApi()
     */
    @Override
    public boolean usesNotificationApi() {
        return apiUsageConfig.usesNotificationApi();
    }

    /**
     * @see com.sonyericsson.j2.content.Aea#usesSensorApi()
     */
    @Override
    public boolean usesSensorApi() {
        return apiUsageConfig.usesSensorApi();
    }

    @Override
    public boolean usesWidgetApi() {
        return apiUsageConfig.usesWidgetApi();
    }

    @Override
    public String getAppLevelImageUri() {
        return appLevelImageUri;
    }

    @Override
    public Source getFirstSource() {
        return sourceProvider.getFirstSourceByPackageName(packageName);
    }

    @Override
    public void markEventAsRead(final Event event) {
        eventProvider.markEventAsRead(event);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        try {
            // A null argument casts without an exception, so the null check in the next line is
            // what keeps equals(null) false.
            final BaseAea other = (BaseAea)obj;
            // Any other type gives false through the ClassCastException; null casts without one,
            // so it is checked here.
            equals = other != null && packageName.equals(other.packageName);
        } catch (final ClassCastException e) {
            // Fall through intended for catch clause
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Equality and hash both use only the package name, so two instances for the same package
        // count as the same AEA.
        return packageName.hashCode();
    }

    @Override
    public int getIndexOfFirstEventToShow() {
        return eventProvider.getIndexOfFirstEventToShow(packageName);
    }

    @Override
    public int getIndexOfEvent(final Event event) {
        return eventProvider.getIndexOfEvent(event);
    }

    @Override
    public ApiUsageConfig getApiUsageConfig() {
        return apiUsageConfig;
    }

    @Override
    public void copy(final Aea aea) {
        // Replaces the descriptive fields from the other AEA and clears the cached colour icon.
        // The black-and-white URI and image, widget image, checksum, providers and sort settings
        // stay as they were.
        configurationActivity = aea.getConfigurationActivity();
        configurationText = aea.getConfigurationText();
        apiUsageConfig = aea.getApiUsageConfig();
        appLevelImageUri = aea.getAppLevelImageUri();
        name = aea.getName();
        packageName = aea.getPackageName();
        iconUri = aea.getIconUri();
        extensionKey = aea.getExtensionKey();
        appLevelImage = null;
    }

    /**
     * Generate a default widget image when widget API isn't used.
     */
    private void generateWidgetImage() {
        // Only notification-only extensions get a generated image; widget-API extensions supply
        // their own through setWidgetBitmap.
        if (!apiUsageConfig.usesWidgetApi() && apiUsageConfig.usesNotificationApi()) {
            setWidgetImage(imageFactory.createWidgetImage(this));
        }
    }

    @Override
    public void setWidgetImageUpdateObserver(final WidgetImageUpdateObserver observer) {
        widgetImageUpdateObserver = observer;
    }

    /**
     * Notify observer that widget image has been updated.
     */
    protected void notifyWidgetImageUpdated() {
        if (widgetImageUpdateObserver != null) {
            widgetImageUpdateObserver.widgetImageUpdated(this);
        }
    }

    @Override
    public void refreshWidgetImage() {
        // Unlike getWidgetImage, this always rebuilds the image and notifies the observer when the
        // rendered data changed.
        generateWidgetImage();
    }

    @Override
    public int getDefaultSortOrder() {
        // Used as the fallback order in both sort getters, so an extension with no stored order
        // sorts after those with one unless a subclass overrides this.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getWidgetSortOrder() {
        return widgetSortSettings.getOrder(packageName, getDefaultSortOrder());
    }

    @Override
    public int getAppSortOrder() {
        return appSortSettings.getOrder(packageName, getDefaultSortOrder());
    }

    /**
     * Empty by default; subclasses override it to react to event data changes.
     */
    @Override
    public void onEventDataChanged(final Source source) {
        // If callback is not overridden, nothing will be done here.
    }

    @Override
    public ControlAea getNoEvents() {
        // A new NoEventsAea is created on every call.
        return new NoEventsAea(this, imageFactory);
    }

}
