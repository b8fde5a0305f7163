/*
 * Updates an AEA's widget image from a broadcast intent, taking raw image bytes or, failing that,
 * an image URI, and storing it on the AEA the receiver is given.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.j2.AccessoryState;
import com.sonyericsson.j2.AhaCommandSender;
import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;

/**
 * An intent to set a new image for the widget. Sets image to AEA property
 */
public class WidgetImageUpdateReceiver extends AeaIntentReceiver {

    public WidgetImageUpdateReceiver(final AeaProvider aeaProvider,
            final AccessoryState state, final AhaCommandSender ahaCommandSender) {
        super(aeaProvider);
    }

    @Override
    public void onReceive(final Aea expectedAea, final Intent intent) {
        byte[] bitmapData = intent.getByteArrayExtra("widget_image_data");
        String uri = intent.getStringExtra("widget_image_uri");
        // Byte data wins when both extras are present. The URI is used only when no bytes were
        // sent, and with neither the update is just logged and skipped.
        if (bitmapData != null) {
            expectedAea.setWidgetBitmap(bitmapData);
        } else if (uri != null) {
            expectedAea.setWidgetBitmap(uri);
        } else {
            AhaLog.d("Skipped widget image, no image data supplied.");
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("com.sonyericsson.extras.aef.widget.IMAGE_UPDATE");
    }
}
