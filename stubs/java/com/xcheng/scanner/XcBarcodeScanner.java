/*
 * Stand-in for the Mertech scanner SDK (a device), written for this project: the scanner. init
 * and deInit are accepted; no scan comes from it here.
 */
package com.xcheng.scanner;

import android.content.Context;

public final class XcBarcodeScanner {

    private XcBarcodeScanner() {
    }

    public static void init(Context context, ScannerSymResult callback) {
    }

    public static void deInit(Context context) {
    }
}
