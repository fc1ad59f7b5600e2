package com.talvitix.chevrolet.objects;

import java.util.List;

/**
 * The reply of MessageTicket, kept by the application: the user's tickets, club messages and
 * guides.
 */
public class TicketMessage {
    public List<Ticket> tblTicket;
    public List<Message> tblClubMessage;
    public List<Message> tblGuide;
}
