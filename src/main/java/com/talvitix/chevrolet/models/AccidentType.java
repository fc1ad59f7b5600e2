package com.talvitix.chevrolet.models;

/**
 * An accident type of the init data (InitResponse.AccidentType): its id and name.
 */
public class AccidentType {
    public String id;
    public String name;

    /**
     * Prints as its name; a null name makes toString return null.
     */
    @Override
    public String toString() {
        return name;
    }
}
