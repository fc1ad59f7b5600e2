package com.talvitix.chevrolet.objects;

/**
 * The reply of SingleMessageTicket: the one ticket (msgType "2") or message (msgType "1" guide,
 * "3" club message) asked for.
 */
public class SingleTicketMessage {
    public Ticket tblTicket;
    public Message tblMessage;
}
