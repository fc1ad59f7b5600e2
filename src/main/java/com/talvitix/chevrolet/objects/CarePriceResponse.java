/*
 * Holds price totals as strings, plus arrays and objects of lowercase-named types whose fields
 * reuse those type names as their field names.
 */
package com.talvitix.chevrolet.objects;

public class CarePriceResponse {
    public String partsTotalOrgField;
    public String partsTotalRepField;
    public String workTotalField;
    public String totalOrgField;
    public String totalRepField;

    public oprOrdListField[] oprOrdListField;
    public partsListField[] partsListField;
    public workField workField;
    public vehicleField vehicleField;
    public garageField garageField;
}
