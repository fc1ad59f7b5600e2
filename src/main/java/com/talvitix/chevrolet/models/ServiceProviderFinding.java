/*
 * Id and name pair, both text; toString returns the name alone.
 */
package com.talvitix.chevrolet.models;

public class ServiceProviderFinding {
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
