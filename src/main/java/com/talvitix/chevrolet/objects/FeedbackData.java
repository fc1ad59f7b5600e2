/*
 * Holds feedback answers, personal details and a ticket id. The first two ratings are strings, the
 * next three are ints that start at zero, and the last two are booleans.
 */
package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.models.PersonalDetails;

public class FeedbackData {
    public String Answer_1_text;
	public String Answer_open_text;
    public PersonalDetails PersonalDetails;
    public String TicketId;
    public String Rating1;
    public String Rating2;
    public int Rating3 = 0;
    public int Rating4 = 0;
    public int Rating5 = 0;
    public boolean Rating6;
    public boolean Rating7;
}
