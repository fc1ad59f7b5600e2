/*
 * Groups a CarDetail, a PurchaseOrder and an int type in one object.
 */
package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.models.CarDetail;

public class CarAdapterData {
    public CarDetail carDetail;
    public PurchaseOrder purchaseOrder;
    public int type;
}
