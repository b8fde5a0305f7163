/*
 * Stand-in for the extension utility library (outside code that no registry serves): the base of
 * a control extension. ExtensionService calls the lifecycle and input methods; the helpers send the
 * control intents back to the host app, with the actions and extras its intent receivers read.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/**
 * A control: the extension drawing on the accessory's display and handling its keys.
 */
public abstract class ControlExtension {

    /** Only receivers holding this permission get the intents sent to the host app. */
    private static final String HOSTAPP_PERMISSION =
            "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION";

    protected final Context mContext;
    protected final String mHostAppPackageName;

    /**
     * Create a control.
     *
     * @param context The context, the extension's service.
     * @param hostAppPackageName The package name of the host app the control sends to.
     */
    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    /** The control is started: it may be resumed next. */
    public void onStart() {
    }

    /** The control is visible: it owns the display and gets the keys. */
    public void onResume() {
    }

    /** The control is no longer visible. */
    public void onPause() {
    }

    /** The control is stopped. */
    public void onStop() {
    }

    /** The control is no longer used. */
    public void onDestroy() {
    }

    /**
     * A key event on the accessory.
     *
     * @param action The event type of the key event.
     * @param keyCode The key.
     * @param timeStamp The time of the event.
     */
    public void onKey(int action, int keyCode, long timeStamp) {
    }

    /**
     * A touch on the accessory's display.
     *
     * @param event The touch event.
     */
    public void onTouch(ControlTouchEvent event) {
    }

    /**
     * An action requested on a layout of the control.
     *
     * @param layoutReference The layout reference.
     * @param data The action's data.
     */
    public void onDoAction(int layoutReference, Bundle data) {
    }

    /**
     * An error reported by the host app.
     *
     * @param error The error code.
     */
    public void onError(int error) {
    }

    /**
     * Ask the host app to stop this control.
     */
    protected void stopRequest() {
        sendToHostApp(new Intent("com.sonyericsson.extras.aef.control.STOP_REQUEST"));
    }

    /**
     * Show a bitmap on the whole display: it is sent to the host app as PNG data.
     *
     * @param bitmap The bitmap, of the display's size.
     */
    protected void showBitmap(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
        intent.putExtra("x_offset", 0);
        intent.putExtra("y_offset", 0);
        intent.putExtra("data", png.toByteArray());
        sendToHostApp(intent);
    }

    /**
     * Send an intent to the host app. The host knows the extension by the package of the
     * extension's service (the context), and takes only intents addressed to its own package.
     */
    private void sendToHostApp(Intent intent) {
        // This stub sends the Java package of the context's class, which need not match the app's
        // package name. The library sends Context.getPackageName() in this extra.
        intent.putExtra("aea_package_name", mContext.getClass().getPackage().getName());
        intent.setPackage(mHostAppPackageName);
        mContext.sendBroadcast(intent, HOSTAPP_PERMISSION);
    }
}
