/*
 * Carries one id string in a single public field.
 */
package com.talvitix.chevrolet.objects;

public class IconFromApp {
    public String id;
}
