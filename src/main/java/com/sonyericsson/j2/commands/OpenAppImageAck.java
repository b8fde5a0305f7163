package com.sonyericsson.j2.commands;

/**
 * Application is finished with the display of an image.
 *
 */
public class 
  OpenAppImageAck 
  extends 
            Command {
    /**
     * Constructor.
     */
    public 
          OpenAppImageAck() {
        super(54);
    }
}
