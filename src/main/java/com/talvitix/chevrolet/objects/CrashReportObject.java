/*
 * Pairs a CrashReport and PersonalDetails, both created eagerly, so neither field starts null.
 */
package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.models.CrashReport;
import com.talvitix.chevrolet.models.PersonalDetails;

public class CrashReportObject {
    public CrashReport Calling = new CrashReport();
    public PersonalDetails PersonalDetails = new PersonalDetails();
}
