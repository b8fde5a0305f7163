/*
 * Reply that carries a contact name as text, encoded by TextResponse under the contact-name id.
 */
package com.sonyericsson.j2.commands;

public class ContactInfoNameResponse extends TextResponse {

    public ContactInfoNameResponse(String contactInfoName) {
        super(Command.COMMAND_CONTACT_INFO_NAME_RSP, contactInfoName);
    }
}
