/*
 * Holds a city's name, client id, parent id and own id.
 */
package com.talvitix.chevrolet.objects;

public class City {
    public String name;
    public String clientID;
    public int parentID;
    public int id;
}
