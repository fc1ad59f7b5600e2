/*
 * Service provider type as text id and name; prints as its name.
 */
package com.talvitix.chevrolet.models;

public class ServiceProviderType {
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
