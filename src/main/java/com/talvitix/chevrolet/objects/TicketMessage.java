package com.talvitix.chevrolet.objects;

/**
 * The reply of MessageTicket, kept by the application.
 */
public class TicketMessage {
}
