package com.talvitix.chevrolet.interfaces;

/**
 * Told by the host activity when a runtime permission the screen asked for was granted.
 */
public interface PermissionInterface {

    void onRequestStoragePermissions();

    void onRequestCameraPermissions();

    void onRequestLocationPermissions();

    void onRequestPhonePermissions();

    void onRequestCallPermissions();
}
