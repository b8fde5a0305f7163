/*
 * Common parent for both name replies; it is built with an id and no payload yet.
 */
package com.sonyericsson.j2.commands;

public abstract class AppNameResponse extends Command {

    public AppNameResponse(int id) {
        super(id);
    }
}
