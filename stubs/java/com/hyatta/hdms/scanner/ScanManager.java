/*
 * Stand-in for the Hyatta scanner SDK (a device), written for this project: the scanner. Decode
 * callbacks, modes and parameters are accepted; no scan comes from it here.
 */
package com.hyatta.hdms.scanner;

import com.hyatta.scanner.IDecodeCallback;

public final class ScanManager {

    public ScanManager() {
    }

    public void addDecodeCallback(IDecodeCallback callback) {
    }

    public void removeDecodeCallback(IDecodeCallback callback) {
    }

    public void setParameterInt(String name, int value) {
    }

    public void setScanMode(int mode) {
    }

    public void setDecodeMode(int mode) {
    }
}
