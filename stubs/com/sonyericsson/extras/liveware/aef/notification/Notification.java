/*
 * Stand-in for the host app's notification contract (outside code that no registry serves):
 * only the table URIs that this project's code reads. The host-app stand-in provider serves them.
 */
package com.sonyericsson.extras.liveware.aef.notification;

import android.net.Uri;

public final class Notification {
    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.notification";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private Notification() {
    }

    public static final class Source {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "source");
    }

    public static final class Event {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "event");
    }
}
