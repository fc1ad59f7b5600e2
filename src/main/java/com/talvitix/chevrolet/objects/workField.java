package com.talvitix.chevrolet.objects;

/**
 * The labour of a care price offer; the time is a number of hours in text.
 */
public class workField {
    public String labor_TimeField;
}
