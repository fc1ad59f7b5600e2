/*
 * Wraps one AttendanceReport in a public field named Report.
 */
package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.models.AttendanceReport;

public class AttendanceReportRequest {
	public AttendanceReport Report;
}
