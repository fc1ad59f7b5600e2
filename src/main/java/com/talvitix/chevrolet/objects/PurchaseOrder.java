package com.talvitix.chevrolet.objects;

/**
 * A car on order. statusID is the order's stage (100-108); purchaseOrder is the order number.
 */
public class PurchaseOrder {
    public int statusID;
    public String ModelTypeName;
    public String ProductionYear;
    public String purchaseOrder;
}
