/*
 * Plain holder of three package-private string fields, with no methods.
 */
package com.talvitix.chevrolet.Barcode;

public class QRData {

    String VersionID;
    String AAGDeviceID;
    String FBToken;

}
