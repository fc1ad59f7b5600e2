/*
 * Holds an item's id, name, client id, ticket type id and parent.
 */
package com.talvitix.chevrolet.objects;

public class IconFromAppItem {

    public int id;
    public String name;
    public String clientID;
    public int ticketTypeID;
    public int parent;
}
