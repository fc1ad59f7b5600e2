package com.talvitix.chevrolet.objects;

/**
 * An entry of the Purchase list in the init data.
 */
public class Purchase {
}
