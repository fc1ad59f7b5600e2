package com.talvitix.chevrolet.objects;

/**
 * The ticket to close and the user's reason for closing it.
 */
public class TicketCloseData {
    public String TicketId;
    public String User_Close_Details;
}
