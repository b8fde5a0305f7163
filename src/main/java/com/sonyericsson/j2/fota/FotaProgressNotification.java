/*
 * Shows an ongoing notification with a progress bar for a firmware transfer, rebuilt from the
 * FotaController's current status text and progress ratio on every refresh. The constructor
 * registers an observer with the controller, and most controller events call update(). update()
 * posts only between show() and hide(), so events that arrive while the notification is hidden are
 * dropped. On API levels above 10 the notification is built with NotificationCompat. On older
 * levels one Notification object is kept and only its custom RemoteViews content is replaced on
 * each refresh.
 */
package com.sonyericsson.j2.fota;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.sonyericsson.j2.Aha;
import com.sonyericsson.j2.R;

public class FotaProgressNotification {

    /**
     * The id of the notification, used by the Notification Manager
     * to identify the notification.
     */
    private static final int FOTA_NOTIFICATION_ID = 2;

    /** The fota controller, needed for fota information. */
    private FotaController mFotaController;
    /** The context, needed for resources. */
    private Context mContext;
    /** The notification object, using to update the view. */
    private Notification mNotification;

    /** True if the notification is enabled, false if not. */
    private boolean isEnabled;

    NotificationManager mNotificationManager;

    /**
     * Creates a new progress notification.
     * @param fotaController The controller to to handle state.
     * @param context The context used for resources and system services.
     */
    public FotaProgressNotification(FotaController fotaController,
                                    Context context) {

        mContext = context;
        mFotaController = fotaController;
        mNotificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mProgressObserver is a field initializer, so it is already set when this constructor
        // body runs. From here on, controller events call update(), which posts nothing until
        // show() has been called.
        mFotaController.addProgressObserver(mProgressObserver);
    }

    @SuppressWarnings("deprecation")
    private Notification createNotification(Context context, FotaController fotaController) {
        Aha aha = (Aha)context.getApplicationContext();
        final Intent fotaIntent = new Intent(Intent.ACTION_VIEW).setClass(mContext,
                FotaActivity.class);
        PendingIntent activityIntent = PendingIntent.getActivity(context, 0, fotaIntent, 0);

        final CharSequence progressStatusTitleText = context.getText(R.string.fota_dialog_title);
        final CharSequence progressStatusText = context.getResources()
            .getText(fotaController.getStatusTextResId());
        int progressValue = 0;
        int progressMaxValue = 0;
        boolean progressIndeterminate = true;
        // Only the downloading status gets a determinate bar, scaled to 1000 steps. For example, a
        // ratio of 0.425 gives Math.round(425.0) = 425 out of 1000. Every other status keeps max
        // 0, value 0 and an indeterminate bar.
        if (fotaController.getStatusTextResId() == R.string.fota_downloading) {
            progressMaxValue = 1000;
            progressValue = Math.round(fotaController.getProgressRatio() * progressMaxValue);
            progressIndeterminate = false;
        }
        if (Build.VERSION.SDK_INT > 10) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            mNotification = builder
                    .setSmallIcon(aha.getFotaIconResourceId())
                    .setContentTitle(progressStatusTitleText)
                    .setContentText(progressStatusText)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(activityIntent)
                    .setDefaults(0)
                    .setProgress(progressMaxValue, progressValue, progressIndeterminate)
                    .setWhen(0)
                    .build();
        } else { // Fallback to old implementation for API 10 and earlier.
            // The legacy Notification is created once, so its icon, ticker and time come from the
            // first refresh. Later calls only swap the content view and intent, and OR-ing the
            // flags again leaves them unchanged.
            if (mNotification == null) {
                mNotification = new Notification(aha.getFotaIconResourceId(),
                        progressStatusTitleText, System.currentTimeMillis());
            }
            RemoteViews contentView = new RemoteViews(
                    context.getPackageName(), R.layout.fota_notification);
            contentView.setTextViewText(R.id.title, progressStatusTitleText);
            contentView.setImageViewResource(R.id.image, aha.getFotaIconResourceId());
            contentView.setProgressBar(R.id.progess,
                         progressMaxValue, progressValue, progressIndeterminate);

            mNotification.contentView = contentView;
            mNotification.contentIntent = activityIntent;
            mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }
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
            // Re-posting under the same id replaces the shown notification instead of adding
            // another one.
            notificationManager.notify(FOTA_NOTIFICATION_ID,
                    createNotification(mContext, mFotaController));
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
        // Clearing the flag first stops any later observer callback from posting the notification
        // again after the cancel.
        mNotificationManager.cancel(FOTA_NOTIFICATION_ID);
    }

    private FotaController.ProgressObserver mProgressObserver =
        new FotaController.ProgressObserver() {
            public void onConnecting() {
                update();
            }

            // No refresh here, so the notification keeps whatever was last posted until the next
            // event.
            public void onConnected() {
            }

            public void onPreparing() {
                update();
            }

            // The ratio argument is not used. createNotification reads getProgressRatio() from the
            // controller again.
            public void onDownloaded(float ratio) {
                update();
            }

            public void onInterrupted() {
                update();
            }

            public void onCompleted() {
                update();
            }
        };
}
