package com.sonyericsson.j2.commands;

/**
 * Signals to the accessory that no event icon is available.
 *
 */
public class EmptyEventIconResponse extends EventIconResponse {
    /**
     * Constructs a new {@link EmptyEventIconResponse}.
     */
    public EmptyEventIconResponse() {
        // An empty array gives a zero-length payload under the icon response id.
        super(new byte[] {});
    }
}
