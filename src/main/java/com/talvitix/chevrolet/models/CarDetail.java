/*
 * Public-field data holder describing one car: identifiers, model and insurance data, contract and
 * licence dates, call-center phones and mailboxes, mileage, driving grades and counts, and a set
 * of ituran alert flags. Most dates and several numeric-looking values are kept as strings, so no
 * format or range is checked here. Only toString has public behaviour, joining brand and model for
 * display.
 */
package com.talvitix.chevrolet.models;

public class CarDetail {

    /**
     * Kept as text, while companyID and the other ids just below are int fields.
     */
    public String Id;
    public int companyID;
    public int manufacturerBrandValueID;
    public int modelTypeID;
    public int ServiceProviderGroupID;

    public String Model;
    public String InsuranceCompany;
    public String InsuranceExpirationDate;
    public String InsuranceImage;

    public String productionYear;

    public String licenceNumber;
    public String endOfContract;
    public String carImage;
    public String licenseExpirationDate;
    public boolean defaultCar;

    public String userID;
    public String carID;
    public String Call_center_car_Accident_mailbox;
    public String Call_center_phone_shift1;
    public String Call_center_phone_shift2;
    public String Call_center_phone_shift3;
    public String Call_center_phone_weekend;
    public String Call_center_mailbox_shift1;
    public String Call_center_mailbox_shift2;
    public String Call_center_mailbox_shift3;
    public String Call_center_mailbox_weekend;
    public String Call_center_manager_mailbox;
    public String ModelWebURL;
    public String ModelPdfURL;
    public String ModelImage;
    public String Differential_treatment_mile_series;
    public String ServiceProviderBrandName;
    public String ServiceProviderBrandID;
    public String ManufacturerBrand;
    public String chassis;
    public String Insurance_email;
    public String serviceProviderBrandTireShopGarage;
    public String serviceProviderBrandTireShopShow;

    public String PolicyNumber;
    public String Car_ownership;
    public int defaultCarID;

    public int userType;

    public String Company;

	/**
	 * total_km and total_trips are ints, but kilometer, kilometerDate and nextKmForCarTreatment
	 * below are strings, so callers must parse those themselves.
	 */
	public int total_km;
	public int total_trips;
	public String licenceImage;
	public String codeKey;
	public String kilometer;
	public String kilometerDate;
	public String nextKmForCarTreatment;
	public String dashboardURL;
	public boolean multimedia;
	public int userStatus;
	public boolean VIP;
	public String currSafetyGradeTitle;
	public String currSafetyGradeDes;
	public int currSafetyGrade;
	public int prevSafetyGrade;
	public int yearSafetyGrade;
	public int currFuelGrade;
	public int prevFuelGrade;
	public String front_wheel_air_pressure;
	public String rear_wheel_air_pressure;
	public int manufacturerTreatmentKm;
    public String roadDate;
	
    /**
     * Score and the per-category grades are plain ints with no range enforced here; unset grades
     * stay at zero.
     */
    public int Score;
    public int speedCount;
    public int breakGrade;
    public int leftTurnGrade;
    public int laneGrade;
    public int accelerationGrade;
    public int speedGrade;
    public int rightTurnGrade;
    public int passGrade;
    
    /**
     * Per-category counts that sit beside the grades above; like them they start at zero until
     * filled.
     */
    public int bearkCount;
    public int laneCount;
    public int accelerationCount;
    public int leftTurnCount;
    public int rightTurnCount;
    public int passCount;
	
    public boolean ituranConnected;
    
    public boolean ituranAlertAccident ;
    public boolean ituranAlertLane;
    public boolean ituranAlertIgnition ;
    public boolean ituranAlertRound  ;
    public boolean ituranAlertMoving ;
    public boolean ituranAlertLaneAggressive  ;
    public boolean ituranAlertSpeed  ;
    /**
     * Int value that sits beside the ituranAlertSpeed flag; nothing here links the two, so either
     * can be set without the other.
     */
    public int ituranAlertSpeedVal;
    public boolean ituranAlertBrake ;
    public boolean ituranAlertBumps ;
    public boolean ituranAlertDistance ;
    public boolean ituranAlertPass;

    @Override
    public String toString() {
        // Joins brand and model with one space; a null field appears as the word null, so an unset
        // brand with model X gives "null X".
        return ManufacturerBrand + " " + Model;
    }

    /**
     * Private accessor that returns the defaultCar flag unchanged; it cannot be called from
     * outside this class.
     */
    private boolean isDefault() {
        return defaultCar;
    }
}
