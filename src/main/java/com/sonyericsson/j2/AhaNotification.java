package com.sonyericsson.j2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * The service's foreground status notification: shows whether the accessory is connected and
 * opens the main settings when touched.
 */
public class AhaNotification {

    /**
     * The id of the notification, used by the Notification Manager to identify it.
     */
    private static final int STATUS_NOTIFICATION_ID = 1;

    /** True until disable() is called. */
    private boolean isEnabled;

    /** The notification manager to use. */
    private final NotificationManager mNotificationManager;

    /**
     * Puts the service in the foreground with the notification, ticker "started".
     *
     * @param aha the application, for icons, texts and the content intent.
     * @param service the service to put in the foreground.
     */
    public AhaNotification(Aha aha, AhaService service) {
        mNotificationManager =
                (NotificationManager) aha.getSystemService(Context.NOTIFICATION_SERVICE);
        isEnabled = true;
        // The same id is used by every later update, so each update replaces this notification
        // instead of adding a second one.
        service.startForeground(STATUS_NOTIFICATION_ID,
                createNotification(aha, isConnected(aha), R.string.started_ticker_text));
    }

    /**
     * Shows the current connection state, unless the notification is disabled.
     *
     * @param aha the application, for icons, texts and the content intent.
     * @param service the service in the foreground.
     */
    public void updateStatusText(Aha aha, AhaService service) {
        if (isEnabled) {
            boolean connected = isConnected(aha);
            // A repeated startForeground call with the same id replaces the shown notification.
            // The ticker says whether the link is now up or down.
            service.startForeground(STATUS_NOTIFICATION_ID, createNotification(aha, connected,
                    connected ? R.string.connected_ticker_text : R.string.disconnected_ticker_text));
        }
    }

    /**
     * Removes the notification; later updates show nothing.
     */
    public void disable() {
        // The flag is cleared first, so an update after this point posts nothing and the cancelled
        // notification does not come back.
        isEnabled = false;
        mNotificationManager.cancel(STATUS_NOTIFICATION_ID);
    }

    private static boolean isConnected(Aha aha) {
        return aha.getAhaEngine().getConnectionController().isConnected();
    }

    @SuppressWarnings("deprecation")
    private Notification createNotification(Aha aha, boolean connected, int tickerResId) {
        // Request code 0 and no flags: each call describes the same intent, so it yields a pending
        // intent equal to the earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(aha, 0,
                aha.getMainPreferencesActivityIntent(), 0);
        // Ongoing, so the user cannot swipe it away; only disable() removes it. The icon and the
        // content text follow the connection state.
        return new Notification.Builder(aha)
                .setSmallIcon(connected ? aha.getIconResourceId()
                        : aha.getDisconnectedIconResourceId())
                .setTicker(aha.getText(tickerResId))
                .setContentTitle(aha.getText(R.string.app_name))
                .setContentText(aha.getText(connected ? R.string.connected_notification_content
                        : R.string.disconnected_notification_content))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .build();
    }
}
