package com.talvitix.chevrolet.objects;

/**
 * A message to the user: a guide or a club message. typeValueID is the type as a number in text
 * (1 car, 2 deals, 4 system, 5 important), SubmitDate is ISO text and opened tells whether the
 * user has read it.
 */
public class Message {
    public String Id;
    public String title;
    public String text;
    public boolean opened;
    public String mediaURL1;
    public String SubmitDate;
    public String typeValueID;
}
