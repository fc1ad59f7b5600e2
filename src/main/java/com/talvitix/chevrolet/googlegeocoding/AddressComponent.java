package com.talvitix.chevrolet.googlegeocoding;

import java.util.List;

/**
 * One part of a geocoded address, such as the city ("locality"), street ("route") or house number
 * ("street_number"), named by its types.
 */
public class AddressComponent {

    private String long_name;
    private List<String> types;

    public String getLong_name() {
        return long_name;
    }

    public List<String> getTypes() {
        return types;
    }
}
