package com.talvitix.chevrolet.objects;

/**
 * The garage part of a care price offer.
 */
public class garageField {
}
