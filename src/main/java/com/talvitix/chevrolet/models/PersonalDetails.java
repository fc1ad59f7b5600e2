/*
 * Public-field profile of one user: identity and contact data, licence and image references,
 * version and URL fields for two phone platforms, message and ticket counters, campaign values,
 * module flags and an access token. Every field is public with no checks, so any caller can change
 * any value.
 */
package com.talvitix.chevrolet.models;

public class PersonalDetails {
	public String UserNumber;
	public String IdNumber;
	public String PhoneNumber_Country_Code ;
	public String PhoneNumber;
	public String PushToken;
	public String IPhoneVersion;
	public String AndroidVersion;
	public String IPhoneURL;
	public String AndroidURL;
	
	public String firstName;
	public String lastName;
	public String Email;

	public String CompanyName;
	public String BirthDay;
	public String MarriageDate;
	public String licenceImage;
	public String userImage;
	public String Id;
	public String Kodan;
	public String DriverLicenseType;
	public String LicenseExpirationDate;
	public String LicenseNumber;
    /**
     * These counts are plain ints starting at zero, and the module booleans below start false
     * until set.
     */
    public int OpenTicketCount;
    public int UnreadMessagesCount1;
    public int UnreadMessagesCount2;
    public int campaign1;
    public int campaign2;
    public String splash246text;
    public String role;
    public String TransportionEmail;
    public String ManagerEmail;
    public boolean SafetyModule;
    public boolean CarModule;
    public boolean BuildingModule;
    public boolean MyMessagesModule;
    public boolean ServiceProviderSafetyModule;
    public boolean ServiceProviderCarModule;
    public boolean ServiceProviderBuildingModule;
    public String AccessToken;
	public String codeService;
}
