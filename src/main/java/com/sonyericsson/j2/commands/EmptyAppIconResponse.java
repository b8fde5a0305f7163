/*
 * Icon reply with an empty array as its payload, so its length is zero and only the header is
 * written.
 */
package com.sonyericsson.j2.commands;

public class EmptyAppIconResponse extends AppIconResponse {

    public EmptyAppIconResponse() {
        super(new byte[0]);
    }
}
