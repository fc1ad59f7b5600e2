package com.talvitix.chevrolet.objects;

/**
 * The vehicle part of a care price offer.
 */
public class vehicleField {
}
