/*
 * Service provider type id and name with its list of cities; toString returns only the name.
 */
package com.talvitix.chevrolet.models;

import java.util.List;

public class ServiceProviderTypeWithCity {
    public String id;
    public String name;
    public List<City> serviceProvidersTireShop_city;

    @Override
    public String toString() {
        return name;
    }
}
