package com.talvitix.chevrolet.interfaces;

/**
 * Told by a crash-details list when its "use my location" or "third party involved" row is
 * ticked or cleared.
 */
public interface OnEnableGpsClick {

    void enableGps(boolean value);

    void enableThirdParty(boolean value);
}
