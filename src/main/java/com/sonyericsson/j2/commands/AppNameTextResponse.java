/*
 * Name reply that passes the application name to TextResponse for encoding and keeps the name for
 * the log line.
 */
package com.sonyericsson.j2.commands;

public class AppNameTextResponse extends TextResponse {

    private final String name;

    public AppNameTextResponse(String appName) {
        super(COMMAND_APP_NAME_RSP, appName);
        name = appName;
    }

    @Override
    public String toString() {
        return super.toString("NAME=%s", name);
    }
}
