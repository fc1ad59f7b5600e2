/*
 * A payload holding only one message's id, as text.
 */
package com.talvitix.chevrolet.objects;

public class MessageRead {
    public String messageID;
}
