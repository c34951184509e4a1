/*
 * Stand-in for the M3 scanner SDK (a device), written for this project: the scanner switch
 * and its symbology settings. The switch is kept; no scan comes from it here.
 */
package com.m3.sdk.scannerlib;

import android.content.Context;

public class Barcode {

    /** The scanner's symbology settings. */
    public static class Symbology {
    }

    private final Symbology symbology = new Symbology();
    private boolean scannerOn;

    public Barcode(Context context) {
    }

    public void setScanner(boolean on) {
        scannerOn = on;
    }

    public Symbology getSymbologyInstance() {
        return symbology;
    }
}
