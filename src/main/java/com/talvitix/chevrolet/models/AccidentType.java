package com.talvitix.chevrolet.models;

/**
 * Plain holder with no toString override; AbsenceId starts at 0 and Location at null.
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
