package com.sonyericsson.j2.commands;

/**
 *  Request the accessory version.
 *
 */
public class 
  VersionRequest 
  extends 
            Command {
    /**
     * Constructor.
     */
    public 
          VersionRequest() {
        super(7, 1);
    }
}
