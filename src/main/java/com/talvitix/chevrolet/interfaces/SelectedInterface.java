package com.talvitix.chevrolet.interfaces;

/**
 * Receives the items picked in a multi-select list, as one text.
 */
public interface SelectedInterface {

    void selected(String selected);
}
