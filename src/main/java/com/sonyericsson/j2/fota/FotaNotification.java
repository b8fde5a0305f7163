package com.sonyericsson.j2.fota;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;

public class FotaNotification {

    /**
     * The id of the notification, used by the Notification Manager to identify
     * the notification.
     */
    private static final int FOTA_NOTIFICATION_ID = 3;

    /** The context, needed for resources. */
    private Context mContext;
    /** The notification object, using to update the view. */
    private Notification mNotification;

    /** The status text to use. */
    private String mStatusText;

    /** True if the notification is enabled, false if not. */
    private boolean isEnabled;

    /** The notification manager to use. */
    private NotificationManager mNotificationManager;

    /**
     * Creates a new status notification.
     * @param context The context used for resources and system services.
     */
    public FotaNotification(Context context) {
        mContext = context;
        mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds a fresh notification on every call. The application object must be an Aha, or the
     * cast throws.
     */
    @SuppressWarnings("deprecation")
    private Notification createNotification(Context context) {
        Aha aha = (Aha)context.getApplicationContext();
        CharSequence notificationTitleText =
                context.getText(R.string.fota_dialog_title);
        // Tapping the notification opens FotaActivity. Request code 0 and flags 0 mean one shared
        // PendingIntent for this target.
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW).setClass(mContext,
                FotaActivity.class);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
            .setSmallIcon(aha.getFotaIconResourceId())
            .setContentTitle(notificationTitleText)
            .setContentText(mStatusText)
            .setContentIntent(PendingIntent.getActivity(
                    context, 0, notificationIntent, 0))
            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
            .setWhen(System.currentTimeMillis());

        mNotification = builder.build();

        return mNotification;
    }

    /**
     * Update the notification, if shown.
     */
    @SuppressWarnings("deprecation")
    public void update() {
        if (isEnabled) {
            NotificationManager notificationManager =
                    (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 3 differs from the progress notification's id 2, so both can be shown and
            // cancelled on their own.
            notificationManager.notify(FOTA_NOTIFICATION_ID, createNotification(mContext));
        }
    }

    /**
     * Show the notification.
     */
    public void show() {
        isEnabled = true;
        update();
    }

    /**
     * Hide the notification.
     */
    public void hide() {
        isEnabled = false;
        mNotificationManager.cancel(FOTA_NOTIFICATION_ID);
    }

    /**
     * Sets the status text to show in the notification.
     * @param statusText The text to show.
     */
    public void setStatusText(String statusText) {
        mStatusText = statusText;
    }

    /**
     * Sets the status text from a string resource.
     * @param statusTextResId The string resource id to use.
     */
    public void setStatusTextResId(int statusTextResId) {
        mStatusText = mContext.getString(statusTextResId);
    }

}
