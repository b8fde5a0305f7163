package com.sonyericsson.j2.commands;

/**
 * Command for requesting to start app.
 *
 */
public class 
  OpenAppStartRequest 
  extends 
            Command {
    /**
     * Constructor.
     */
    public 
          OpenAppStartRequest() {
        super(48);
    }
}
