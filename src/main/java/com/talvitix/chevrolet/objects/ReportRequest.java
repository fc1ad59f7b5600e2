package com.talvitix.chevrolet.objects;

/**
 * Wraps a report payload one level deeper, under Report.
 */
public class ReportRequest {
    public Object Report;
}
