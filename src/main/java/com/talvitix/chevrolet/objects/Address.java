/*
 * Holds a street address whose fields start as empty strings, so toString joins street, number and
 * city without printing null.
 */
package com.talvitix.chevrolet.objects;

public class Address {
    public String city;
    public String street;
    public String number;

    public Address() {
        this.city = "";
        this.street = "";
        this.number = "";
    }

    @Override
    public String toString() {
        return street + " " + number + " " + city ;
    }

}
