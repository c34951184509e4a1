/*
 * Stand-in for the M3 scanner SDK (a device), written for this project: hands decoded
 * barcodes to its listeners. Listeners are kept until removed or dismissed.
 */
package com.m3.sdk.scannerlib;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeManager {

    private final List<BarcodeListener> listeners = new CopyOnWriteArrayList<>();

    public BarcodeManager(Context context) {
    }

    public void addListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }

    public void dismiss() {
        listeners.clear();
    }
}
