package com.sonyericsson.j2.content;

import android.graphics.Bitmap;

/**
 * The class intended to create an event list widget image for a {@link Aea}.
 */
public interface EventWidgetBitmapFactory {

    /**
     * Creates the event list widget image for a {@link Aea}.
     * @param aea the AEA.
     * @return the event list widget image for a {@link Aea}
     */
    Bitmap createEventWidgetImage(Aea aea);

}
