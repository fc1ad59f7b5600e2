package com.talvitix.chevrolet.objects;

/**
 * The server's reply: a code (100 is success), a message, and Data as JSON text that the caller
 * parses into its own type.
 */
public class ServerResponse {
    public int Code;
    public String Message;
    public String Data;
}
