package com.sonyericsson.j2.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.sonyericsson.j2.AhaLog;

import java.io.InputStream;

public class PngDecoder {

	private Context context;

	public PngDecoder(Context context) {
		this.context = context;
	}

    /**
     * Decoding runs at DENSITY_DEFAULT with scaling off, so the bitmap keeps the PNG's pixel size.
     * pngByteData must not be null.
     */
    public static Bitmap decodeBytes(byte[] pngByteData) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        opts.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

        AhaLog.d("Decoding PNG: datalength=%d.", pngByteData.length);
        Bitmap notificationImage =
                BitmapFactory.decodeByteArray(pngByteData, 0, pngByteData.length, opts);

        // For undecodable data decodeByteArray returns null, which is returned as it is.
        if (notificationImage != null) {
            AhaLog.d("Decoded png: width=%d, height=%d, density=%d", notificationImage.getWidth(),
                    notificationImage.getHeight(), notificationImage.getDensity());
        }

        return notificationImage;
    }

    /**
     * Create a Bitmap from an image URI
     *
     * @param context The calling context
     * @param uriString The URI identifying the image
     * @return A bitmap resource decoded from a PNG data stream, null if something went wrong
     */
    public static Bitmap decodeUriString(final Context context, final String uriString) {
        Bitmap decodedBitmap = null;

        try {
            // These are the same unscaled default-density options as decodeBytes, so both paths
            // give bitmaps of equal pixel size.
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            opts.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
            opts.inScaled = false;
            InputStream input = context.getContentResolver().openInputStream(Uri.parse(uriString));
            try {
                decodedBitmap = BitmapFactory.decodeStream(input, null, opts);
            } finally {
                input.close();
            }
            // Sets the density again on the result so that later drawing does not rescale it.
            decodedBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            AhaLog.d("Decoded image from stream: width=%d, height=%d.", decodedBitmap.getWidth(),
                    decodedBitmap.getHeight());

        } catch (Exception e) {
           AhaLog.d("Failed decoding image from URI: %s.", uriString);
        }

        return decodedBitmap;
    }

    public Bitmap decodeUriString(String uriString) {
    	return decodeUriString(context, uriString);
	}

    public Bitmap decodeBytesOrUri(byte[] pngBytes,
                            String uriString) {

		// Inline bytes take priority. The URI is used only when pngBytes is null.
		return pngBytes == null ? decodeUriString(uriString) : decodeBytes(pngBytes);
    }
}
