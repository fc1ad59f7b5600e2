package com.talvitix.chevrolet.googlegeocoding;

import java.util.List;

/**
 * A Google Geocoding reply: status ("OK" when something was found) and the results, best first.
 */
public class GoogleAddressObject {

    private String status;
    public List<Result> results;

    public String getStatus() {
        return status;
    }

    /**
     * One geocoding result, made of its address components.
     */
    public static class Result {

        private List<AddressComponent> address_components;

        public List<AddressComponent> getAddress_components() {
            return address_components;
        }
    }
}
