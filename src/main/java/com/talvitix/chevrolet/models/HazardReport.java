/*
 * Public-field hazard report holding text fields, a resolved flag, a rank string and company,
 * region and site ids.
 */
package com.talvitix.chevrolet.models;

public class HazardReport 
{
	public String Title;
	public String Description;
	public String Location;
	public String Suggestions;
	public String Rank;
	public boolean WasResolved;
	public int CompanyId;
	public int RegionId;
	public int SiteId;
	
}
