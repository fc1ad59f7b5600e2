/*
 * Public-field record of an exceptional event: location ids, title, damage and description text,
 * the involved person and car, an extra party, and whether and to whom it was reported.
 */
package com.talvitix.chevrolet.models;

public class ExceptionalEvent 
{
	public int EventTypeId;
	public int CompanyId;
	public int RegionId;
	public int SiteId;
	public String Title;
	public String DamageLocation;
	public String EventType;
	public String DateEvent;
	
	public String DamageDescription;
	public String Description;
	public String Address;
	public String InvolvedName;
	public String InvolvedCarNumber;
	public String InvolvedArbelNumber;
	
	public String ExtraPartyName;
	public String ExtraPartyCarNumber;
	public String ExtraPartyCompany;
	
	public boolean ReportedYN;
	public String ReportedTo;
}
