/*
 * Stand-in for the Hyatta scanner SDK (a device), written for this project: the scanner. Decode
 * callbacks, modes and parameters are kept; no scan comes from it here.
 */
package com.hyatta.hdms.scanner;

import com.hyatta.scanner.IDecodeCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScanManager {

    private final List<IDecodeCallback> decodeCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> parameters = new HashMap<>();
    private int scanMode;
    private int decodeMode;

    public ScanManager() {
    }

    public void addDecodeCallback(IDecodeCallback callback) {
        decodeCallbacks.add(callback);
    }

    public void removeDecodeCallback(IDecodeCallback callback) {
        decodeCallbacks.remove(callback);
    }

    public void setParameterInt(String name, int value) {
        parameters.put(name, value);
    }

    public void setScanMode(int mode) {
        scanMode = mode;
    }

    public void setDecodeMode(int mode) {
        decodeMode = mode;
    }
}
