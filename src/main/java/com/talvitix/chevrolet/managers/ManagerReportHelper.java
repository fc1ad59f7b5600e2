package com.talvitix.chevrolet.managers;

import com.talvitix.chevrolet.interfaces.IManagerReport;
import com.talvitix.chevrolet.models.ManagerReport;

import java.util.List;

/**
 * Holds the manager report being filled in and tells its screen when entries change. The newest
 * entry is first in the list (the pager counts down); ServerManager reverses the list before it
 * is sent.
 */
public class ManagerReportHelper {

    private static ManagerReportHelper instance;

    private ManagerReport mManagerReport;
    private IManagerReport mListener;
    private int mCurrentIndex;

    private ManagerReportHelper(ManagerReport report, IManagerReport listener) {
        mManagerReport = report;
        mListener = listener;
    }

    public static void init(ManagerReport report, IManagerReport listener) {
        instance = new ManagerReportHelper(report, listener);
    }

    public static ManagerReportHelper getInstance() {
        return instance;
    }

    /**
     * The report's own entry list, so indexes match report.Entries.
     */
    public List<ManagerReport.ManagerReportEntry> getEntries() {
        return mManagerReport.Entries;
    }

    /**
     * Puts a blank entry first, refreshes the screen and shows the new entry.
     */
    public void addNewEntry() {
        mManagerReport.Entries.add(0, new ManagerReport.ManagerReportEntry());
        mCurrentIndex = 0;
        mListener.dataChanged();
        mListener.moveTo(0);
    }

    public void storeCurrentIndex(int index) {
        mCurrentIndex = index;
    }

    public ManagerReport getManagerReport() {
        return mManagerReport;
    }
}
