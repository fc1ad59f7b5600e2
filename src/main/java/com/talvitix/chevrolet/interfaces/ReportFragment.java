package com.talvitix.chevrolet.interfaces;

/**
 * A report screen, told to send its report when the action bar's send button is pressed.
 */
public interface ReportFragment {

    void sendReport();
}
