package com.sonyericsson.extras.smartwirelessheadsetpro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves pictures as PNGs under target/: what an activity draws (needs native graphics mode), or a
 * bitmap.
 */
public final class Screenshots {
    private Screenshots() {
    }

    public static File save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return save(bitmap, name);
    }

    /**
     * Saves a small picture, such as the headset's display, four times its size.
     */
    public static File saveEnlarged(Bitmap bitmap, String name) throws Exception {
        return save(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4,
                bitmap.getHeight() * 4, false), name);
    }

    public static File save(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return file;
    }
}
