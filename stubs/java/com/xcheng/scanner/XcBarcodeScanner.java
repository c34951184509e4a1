/*
 * Stand-in for the Mertech scanner SDK (a device), written for this project: the scanner. init
 * keeps the result callback until deInit; no scan comes from it here.
 */
package com.xcheng.scanner;

import android.content.Context;

public final class XcBarcodeScanner {

    private static ScannerSymResult resultCallback;

    private XcBarcodeScanner() {
    }

    public static synchronized void init(Context context, ScannerSymResult callback) {
        resultCallback = callback;
    }

    public static synchronized void deInit(Context context) {
        resultCallback = null;
    }
}
