/*
 * Name reply that sends image data for the application name instead of text.
 */
package com.sonyericsson.j2.commands;

import com.sonyericsson.j2.content.AhaImage;

public class AppNameImageResponse extends AppNameResponse {

    public AppNameImageResponse(AhaImage image) {
        super(COMMAND_APP_NAME_RSP);
        data = image.getImageData(1);
        // The parent constructor leaves length at zero, so it must be set here to match the image
        // bytes.
        length = data.length;
    }
}
