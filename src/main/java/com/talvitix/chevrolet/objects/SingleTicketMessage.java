package com.talvitix.chevrolet.objects;

/**
 * The reply of SingleMessageTicket: the one ticket asked for.
 */
public class SingleTicketMessage {
    public Ticket tblTicket;
}
