/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: the scanner. Claims,
 * properties and listeners are kept; no scan comes from it here.
 */
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private final Map<String, Boolean> properties = new HashMap<>();
    private final List<BarcodeListener> barcodeListeners = new ArrayList<>();
    private boolean claimed;
    private boolean closed;
    private boolean triggered;

    BarcodeReader() {
    }

    public void claim() throws ScannerUnavailableException {
        if (closed) {
            throw new ScannerUnavailableException("The reader is closed");
        }
        claimed = true;
    }

    public void release() {
        claimed = false;
    }

    public void close() {
        claimed = false;
        closed = true;
        barcodeListeners.clear();
    }

    public void setProperty(String name, boolean value) throws UnsupportedPropertyException {
        if (name == null) {
            throw new UnsupportedPropertyException("No property name");
        }
        properties.put(name, value);
    }

    public void addBarcodeListener(BarcodeListener listener) {
        barcodeListeners.add(listener);
    }

    public void softwareTrigger(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        if (closed) {
            throw new ScannerUnavailableException("The reader is closed");
        }
        if (!claimed) {
            throw new ScannerNotClaimedException("The reader is not claimed");
        }
        triggered = on;
    }
}
