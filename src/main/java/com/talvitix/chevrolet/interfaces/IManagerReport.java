package com.talvitix.chevrolet.interfaces;

/**
 * The manager report screen, moved between its entries by the action bar, its pages and
 * ManagerReportHelper.
 */
public interface IManagerReport {

    void next();

    void previous();

    void add();

    void delete();

    void moveTo(int index);

    void dataChanged();
}
