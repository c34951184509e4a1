/*
 * Stand-in for the M3 scanner SDK (a device), written for this project: receives decoded
 * barcodes.
 */
package com.m3.sdk.scannerlib;

public interface BarcodeListener {

    void onBarcode(String code, String type);

    void onBarcode(String code);

    void onGetSymbology(int version, int index);
}
