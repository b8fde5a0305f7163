package com.sonyericsson.j2.content;

import android.graphics.Bitmap;

/**
 * Interface for the aha image factory responsible of producing aha images.
 */
public interface AhaImageFactory {
    /**
     * Creates a AHA image for a AEA event.
     *
     * @param imageUri The uri of the event image
     * @return A image of an event.
     */
    AhaImage createEventImage(String imageUri);

    /**
     * Creates a AHA image for a AEA icon.
     *
     * @param iconUri The uri of the icon
     * @return A image icon.
     */
    AhaImage createEventIcon(String iconUri);

    /**
     * Creates a AHA image for the AEA that is used in the app list.
     *
     * @param imageUri The uri of the app level image
     * @return A image representing the application uri
     */
    AhaImage createAppLevelImage(String imageUri);

    /**
     * Creates a aha image for the specified background.
     *
     * @param background The background image.
     * @return An aha image.
     */
    AhaImage createBackgroundImage(Bitmap background);

    /**
     * Creates a notification aha image from a bitmap to be used for top widgets.
     *
     * @param notificationBitmap The bitmap.
     * @return An aha image.
     */
    AhaImage createWidgetImage(Bitmap notificationBitmap);

    /**
     * Creates a widget aha image from the image at the specified uri.
     * @param imageUri the uri of the image.
     * @return An aha image.
     */
    AhaImage createWidgetImage(String imageUri);

    /**
     * Creates a profile image containing: the icon, packet origin and
     * optionally the name of an Event.
     *
     * @param e Event to get the data from
     * @return A aha image.
     */
    AhaImage createProfileImage(Event e);

    /**
     * Creates a notification status bar image using the origin of the
     * notification
     *
     * @param source Source to create the image for.
     * @return A aha image.
     */
    AhaImage createNotificationStatusbarIcon(Source source);

    /**
     * Creates a notification standby image using the origin of the notification
     *
     * @param source Source to create the image for.
     * @return A aha image.
     */
    AhaImage createNotificationStandbyImage(Source source);

    /**
     * Creates an AEA list view based off of the application name
     *
     * @param nameText the name text of the application
     * @return the view containing the name text
     */
    AhaImage createAppListNameTextImage(String nameText);

    /**
     * Creates a text image for an event
     *
     * @param event Event to create text image from
     * @return A text image
     */
    AhaTextImage createEventTextImage(Event event);

    /**
     * Create an image showing the total number of new event messages and maybe new sources.
     *
     * @param event Event to create image from.
     * @param height preferred height of the image.
     * @return an image containing info about new events.
     */
    Bitmap createNewEventsImage(Event event, int height);

    /**
     * Creates an AEA list view based on the alternative notification string.
     *
     * @param nameText the string to rasterize.
     * @return the view containing the name text
     */
    AhaImage createEventActionButtonTextImage(String nameText);

    /**
     * Create AEA list image representing "No events"
     *
     * @return image
     */
    ControlImage createNoEventsImage();

    /**
     * Clear cached resources.
     */
    void clearCachedResources();

    /**
     * Get a widget image for a non-official rasterzied widget view.
     *
     * @param aea AEA to get an image from.
     * @return id text image.
     */
    AhaImage createWidgetImage(Aea aea);

    /**
     * Get a widget image for a non-official built-in rasterzied widget text.
     *
     * @param resourceId String resource.
     * @return id text image.
     */
    AhaImage createWidgetTextImage(int resourceId);

    /**
     * Create and initiate a new control image.
     * @param bitmap image to be controlled
     * @param xOffset x offset on original image
     * @param yOffset y offset on original image
     * @return controlImage
     */
    ControlImage createControlImage(Bitmap bitmap, int xOffset, int yOffset);
}
