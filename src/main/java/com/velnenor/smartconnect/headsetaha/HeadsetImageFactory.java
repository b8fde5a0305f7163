/*
 * Turns image URIs and bitmaps into HeadsetImage objects for the headset, fitting icons within 18
 * by 18 pixels and control images within 128 by 36. Many image kinds are not produced: some
 * methods return null and others throw RuntimeException, so a caller must handle both outcomes.
 * Decoding uses PngDecoder with the stored context. A URI that fails to decode gives null on the
 * app-level, icon and status bar paths, while createEventImage substitutes a one-pixel bitmap
 * instead.
 */
package com.velnenor.smartconnect.headsetaha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AhaImage;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.AhaTextImage;
import com.sonyericsson.j2.content.ControlImage;
import com.sonyericsson.j2.content.Event;
import com.sonyericsson.j2.content.ImageScaler;
import com.sonyericsson.j2.content.PngDecoder;
import com.sonyericsson.j2.content.Source;

/**
 * Creating HeadsetImage
 */
public class HeadsetImageFactory implements AhaImageFactory {

    /**
     * Used to decode image URIs and to load bundled resources.
     */
    private Context context;

    public HeadsetImageFactory(Context context) {
        this.context = context;
    }

    @Override
    public AhaImage createAppLevelImage(String eventImageUri) {
        // Decoded from the URI and fitted within 18 by 18; the result is null if decoding fails.
        return createAhaImage(eventImageUri, 18, 18);
    }

    @Override
    public AhaImage createWidgetImage(Bitmap bitmap) {
        // Unlike the other widget variants, which return null, the bitmap form throws.
        throw new RuntimeException("Not supported");
    }

    @Override
    public AhaImage createWidgetImage(Aea widgetAea) {
        return null;
    }

    @Override
    public AhaImage createWidgetImage(String widgetImageUri) {
        return null;
    }

    @Override
    public AhaImage createAppListNameTextImage(String name) {
        return null;
    }

    @Override
    public AhaImage createEventActionButtonTextImage(String name) {
        return null;
    }

    @Override
    public AhaImage createProfileImage(Event event) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public AhaImage createEventImage(String miniUri) {
        // Event images keep their decoded size here; HeadsetImage applies a resize factor only
        // when its data is requested.
        final Bitmap bm = PngDecoder.decodeUriString(context, miniUri);
        final AhaImage image;
        if (bm != null) {
            image = new HeadsetImage(bm);
        } else {
            // When decoding fails, a one by one bitmap stands in, so callers always get a
            // non-null image and a width and height of 1.
            image = new HeadsetImage(getEmptyBitmap(1, 1));
        }
        return image;
    }

    @Override
    public AhaImage createEventIcon(String iconUri) {
        return createAhaImage(iconUri, 18, 18);
    }

    @Override
    public AhaImage createWidgetTextImage(int resourceId) {
        return null;
    }

    @Override
    public AhaTextImage createEventTextImage(Event event) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Decodes the URI and delegates to the bitmap overload below, so a failed decode ends as a
     * null image.
     */
    private AhaImage createAhaImage(String imageUri, int maxWidth, int maxHeight) {
        final Bitmap bm = PngDecoder.decodeUriString(context, imageUri);
        return createAhaImage(bm, maxWidth, maxHeight);
    }

    /**
     * A null bitmap gives a null image rather than a placeholder, which is different from
     * createEventImage.
     */
    private AhaImage createAhaImage(Bitmap bm, int maxWidth, int maxHeight) {
        final AhaImage image;
        if (bm != null) {
            final Bitmap scaled = ImageScaler.scaleIfNecessaryUnfiltered(bm, maxWidth, maxHeight);
            image = new HeadsetImage(scaled);
        } else {
            image = null;
        }
        return image;
    }

    @Override
    public ControlImage createControlImage(Bitmap bm, int xOffset, int yOffset) {
        // Control images are fitted within 128 by 36; the offsets are passed through unchanged.
        // Data that did not decode gives no image, which the caller ignores.
        if (bm == null) {
            return null;
        }
        return new ControlImage(new HeadsetImage(ImageScaler.scaleIfNecessaryUnfiltered(bm, 128, 36)), xOffset, yOffset);
    }

    @Override
    public ControlImage createNoEventsImage() {
        return null;
    }

    @Override
    public AhaImage createNotificationStandbyImage(Source source) {
        // Not supported
        return null;
    }

    @Override
    public AhaImage createNotificationStatusbarIcon(Source source) {
        AhaImage si = null;
        // A source that has a black-and-white icon URI uses it; otherwise a bundled fallback icon
        // is used.
        String iconBwUri = source.getIconBlackWhite();
        if (iconBwUri != null) {
            si = createAhaImage(iconBwUri, 18, 18);
        } else {
            // With both densities at the default and scaling off, the resource decodes at its
            // stored pixel size whatever the screen density, before being fitted within 18 by 18.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
            options.inScaled = false;
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.missing_source_icon, options);
            bm.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            si = createAhaImage(bm, 18, 18);
        }
        return si;
    }

    @Override
    public void clearCachedResources() {
        // Not implemented.
    }

    @Override
    public Bitmap createNewEventsImage(final Event event, final int totalNewEvents) {
        return null;
    }

    @Override
    public AhaImage createBackgroundImage(final Bitmap bm) {
        return null;
    }

    /**
     * Callers pass the exact size, whatever the parameter names say, and RGB_565 has no alpha
     * channel. Its only caller asks for 1 by 1.
     */
    private Bitmap getEmptyBitmap(int maxWidth, int maxHeight) {
        // Create a small bogus bitmap.
        return Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.RGB_565);
    }

}
