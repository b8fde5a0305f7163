/*
 * Stand-in for the host app's registration contract (outside code that no registry serves):
 * only the table URIs that this project's code reads. The host-app stand-in provider serves them.
 */
package com.sonyericsson.extras.liveware.aef.registration;

import android.net.Uri;

public final class Registration {
    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.registration";

    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private Registration() {
    }

    public static final class HostApp {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "host_application");
    }

    public static final class Device {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "device");
    }

    public static final class Display {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "display");
    }

    public static final class SensorType {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "sensor_type");
    }

    public static final class Sensor {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "sensor");
    }

    public static final class KeyPad {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "keypad");
    }

    public static final class Input {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "input");
    }

    public static final class Led {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "led");
    }

    public static final class Extension {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "extensions");
    }

    public static final class ApiRegistration {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "registration");
    }
}
