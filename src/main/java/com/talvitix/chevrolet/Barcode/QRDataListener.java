/*
 * Callback interface whose single method receives a detected string value.
 */
package com.talvitix.chevrolet.Barcode;

public interface QRDataListener {

    public void onDetected(final String data);
}
