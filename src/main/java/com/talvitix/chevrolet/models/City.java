/*
 * Holds one city name; toString returns it, so the object prints as that name.
 */
package com.talvitix.chevrolet.models;

public class City {
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
