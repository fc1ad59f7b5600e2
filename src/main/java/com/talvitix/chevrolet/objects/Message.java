package com.talvitix.chevrolet.objects;

/**
 * A message to the user. typeValueID is the type as a number in text (1 car, 2 deals, 4 system,
 * 5 important) and SubmitDate is ISO text.
 */
public class Message {
    public String title;
    public boolean opened;
    public String mediaURL1;
    public String SubmitDate;
    public String typeValueID;
}
