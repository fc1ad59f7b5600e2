/*
 * Personal, car, licence and contact details for one party to a crash report, stored as public
 * fields. Some strings start as empty text, so they are never null on a fresh object, while the
 * rest start as null.
 */
package com.talvitix.chevrolet.models;

public class CrashReportPersonalDetails {
    public String Id = "";
    public String DeviceId;
    /**
     * Starts as the text "1"; nothing in this class sets any other value.
     */
    public String DeviceType = "1";
    public String PushToken;
    
    public String Address;
    public String CarNumber = "";
    /**
     * Defaults to a single space rather than an empty string, unlike CarNumber just above it.
     */
    public String CarModel = " ";
    public String CarType;
    public String CarLicenseExpirationDate;
    public String Company;
    public String CarServiceProviderBrandName;
    public String Email;
    public String firstName = "";
    public String IdNumber = "";
    public String InsuranceCompany;
    public String InsuranceNumber;
    public String InsuranceExpirationDate;
    public String LicenseNumber;
    public String LicenseExpirationDate;
    public String LicenseTypes;
    public String lastName = "";

    public String More;
    public String PhoneNumber = "";
    public String PolicyNumber;
    
    /**
     * These flags start false, as Java boolean fields do, until a caller sets them.
     */
    public boolean IsBusinessUser;
    public boolean IsCar;
    public boolean IsAttendance;
    public String AttendanceId;
    public boolean Is100;
    public boolean Is700;
    public boolean IsEnvironmentEvent;
    public boolean IsExceptionalEvent;
    
	public String CarOfficerEmail;
	public String CallCenterEmail;
	public String ContactPersonEmail;
	public String CarAccidentPersonalEmail;
	public String CarAccidentLeasingCompanyEmail;
	public String UserNumber = "";
}
