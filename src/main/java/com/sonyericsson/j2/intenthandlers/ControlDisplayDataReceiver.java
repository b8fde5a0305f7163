/*
 * Turns an AEA's display-data broadcast into a ControlImage on the control stack's queue. It
 * decodes PNG bytes or a data URI, then places the image at the given offsets. Data from an AEA
 * that isn't controlling, or data the image factory rejects, is logged and dropped.
 */
package com.sonyericsson.j2.intenthandlers;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.sonyericsson.j2.AhaLog;
import com.sonyericsson.j2.content.Aea;
import com.sonyericsson.j2.content.AeaProvider;
import com.sonyericsson.j2.content.AhaImageFactory;
import com.sonyericsson.j2.content.ControlImage;
import com.sonyericsson.j2.content.ControlLevelAeaStack;
import com.sonyericsson.j2.content.PngDecoder;

public class ControlDisplayDataReceiver extends AeaIntentReceiver {

    private final AhaImageFactory imageFactory;
    private final PngDecoder pngDecoder;
    private final ControlLevelAeaStack mControlAeaStack;

    public ControlDisplayDataReceiver(AeaProvider aeaProvider,
                                      AhaImageFactory imageFactory,
                                      PngDecoder pngDecoder,
                                      ControlLevelAeaStack controlAeaStack) {
        super(aeaProvider);
        this.imageFactory = imageFactory;
        this.pngDecoder = pngDecoder;
        mControlAeaStack = controlAeaStack;
    }

    @Override
    public void onReceive(Aea aea, Intent intent) {
        // A missing offset extra arrives as Integer.MIN_VALUE and is passed on unchanged for the
        // image factory to judge.
        int xOffset = intent.getIntExtra("x_offset", Integer.MIN_VALUE);
        int yOffset = intent.getIntExtra("y_offset", Integer.MIN_VALUE);
        byte[] pngBytes = intent.getByteArrayExtra("data");
        String dataUri = intent.getStringExtra("data_uri");

        // Decoding runs before the control check, so a bitmap is produced even for an AEA whose
        // data is then skipped.
        Bitmap bitmap = pngDecoder.decodeBytesOrUri(pngBytes, dataUri);

        if (mControlAeaStack.isControlling(aea)) {
            ControlImage controlImage = imageFactory.createControlImage(bitmap, xOffset, yOffset);
            // A null image from the factory means the intent is dropped with a log line and
            // nothing is queued.
            if (controlImage != null) {
                mControlAeaStack.enqueueControlImage(controlImage);
            } else {
                AhaLog.d("Ignored invalid ControlDisplayData-intent.");
            }
        } else {
            AhaLog.d("Aea not in control, skipped control image.");
        }

    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
    }

}
