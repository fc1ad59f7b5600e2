/*
 * Carries a single car string in one public field.
 */
package com.talvitix.chevrolet.objects;

public class CarCheckData {
    public String car;
}
