package com.talvitix.chevrolet.objects;

/**
 * A ticket's new care date.
 */
public class TicketUpdate {
    public int TicketID;
    public String CareDate;
}
