/*
 * Aggregate for one crash report: request data plus four separate personal-detail blocks, all
 * created eagerly so none is null after construction.
 */
package com.talvitix.chevrolet.models;

import com.talvitix.chevrolet.objects.RequestData;

public class CrashReport {
	public RequestData calling = new RequestData();
	
    public CrashReportPersonalDetails PersonalDetails = new CrashReportPersonalDetails() ;
    public CrashReportPersonalDetails ThirdPartDetails = new CrashReportPersonalDetails();
    public CrashReportPersonalDetails InjuredDetails = new CrashReportPersonalDetails();
    public CrashReportPersonalDetails WitnessDetails = new CrashReportPersonalDetails();
    /**
     * Damage texts start empty and RealTime starts false until a caller sets them.
     */
    public String CustomerDamge = "";
    public String ThirdPartDamage = "";
    public boolean RealTime = false;
}
