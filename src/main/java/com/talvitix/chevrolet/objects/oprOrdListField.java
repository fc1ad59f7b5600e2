package com.talvitix.chevrolet.objects;

/**
 * One operation line of a care price offer.
 */
public class oprOrdListField {
    public String oRD_DESField;
}
