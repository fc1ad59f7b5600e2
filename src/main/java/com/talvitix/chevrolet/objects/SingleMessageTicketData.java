/*
 * Names one item by msgID; msgType ("1", "2", "3") selects its kind.
 */
package com.talvitix.chevrolet.objects;

public class SingleMessageTicketData {
    public String msgType;
    public String msgID;
}
