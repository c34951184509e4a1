/*
 * Stand-in for the M3 scanner SDK (a device), written for this project: the source of decoded
 * barcodes. Listeners are accepted; no scan comes from it here.
 */
package com.m3.sdk.scannerlib;

import android.content.Context;

public class BarcodeManager {

    public BarcodeManager(Context context) {
    }

    public void addListener(BarcodeListener listener) {
    }

    public void removeListener(BarcodeListener listener) {
    }

    public void dismiss() {
    }
}
