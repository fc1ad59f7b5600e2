package com.talvitix.chevrolet.objects;

/**
 * The car whose documents are shared and the e-mail address they go to.
 */
public class ShareDocs {
    public int carID;
    public String email;
}
