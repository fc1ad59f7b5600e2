package com.talvitix.chevrolet.objects;

/**
 * One part of a care price offer: the Org fields are the original part, the Tah fields the
 * replacement part; quantities and prices are numbers in text.
 */
public class partsListField {
    public String desOrgField;
    public String qtOrgField;
    public String priceOrgField;
    public String desTahField;
    public String qtTahField;
    public String priceTahField;
}
