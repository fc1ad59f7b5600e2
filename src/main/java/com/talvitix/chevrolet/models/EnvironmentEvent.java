/*
 * Public-field record of one environment event: company, region and site ids, damage and fix
 * details, authority and court flags, fine data, and free-text comments. Dates are held as strings
 * and FineAmount as an int, so no date format or amount range is enforced here.
 */
package com.talvitix.chevrolet.models;

public class EnvironmentEvent {
	public int EventTypeId;
	public int CompanyId;
	public int RegionId;
	public int SiteId;
	
	public String Title;
	
	public int DamageDetailsId;
	
	public String ResponsibleName;
	public String FixActions;
	public String FixActionsComments;
	
	public String ReporterDetails;
	public String ReportSource;
	
	public String DateFix;
	public String DateEvent;
	
	public String AuthorityName;
	public String Address;
	public int ReportToId;
	
	public String DamageLocation;
	public String DamageDescription;
	public boolean ReportedToAuthorityYN;
	public boolean CourtYN;
	
	public String ComplaintDescription;
	
	public boolean FineYN;
	public String FineNumber;
	public String PersonFined;
	public int FineAmount;
	
	public String GeneralComments;
	public boolean SiteStoppedYN;
	
	public String EnvironmentEventType;
	public String DamageType;
	public String FixStatus;
	public String Description;
}
