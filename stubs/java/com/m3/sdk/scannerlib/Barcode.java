/*
 * Stand-in for the M3 scanner SDK (a device), written for this project: the scanner switch
 * and its symbology settings. The switch is accepted; no scan comes from it here.
 */
package com.m3.sdk.scannerlib;

import android.content.Context;

public class Barcode {

    /** The scanner's symbology settings. */
    public static class Symbology {
    }

    private final Symbology symbology = new Symbology();

    public Barcode(Context context) {
    }

    public void setScanner(boolean on) {
    }

    public Symbology getSymbologyInstance() {
        return symbology;
    }
}
