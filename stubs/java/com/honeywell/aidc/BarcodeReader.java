/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: the scanner. Claims
 * are kept; properties and listeners are accepted; no scan comes from it here.
 */
package com.honeywell.aidc;

/**
 * Claim and close state gate softwareTrigger, but unlike the Honeywell SDK, addBarcodeListener
 * keeps no listener and setProperty ignores its value, so no scan arrives.
 */
public final class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private boolean claimed;
    private boolean closed;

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
    }

    public void setProperty(String name, boolean value) throws UnsupportedPropertyException {
        if (name == null) {
            throw new UnsupportedPropertyException("No property name");
        }
    }

    public void addBarcodeListener(BarcodeListener listener) {
    }

    public void softwareTrigger(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        if (closed) {
            throw new ScannerUnavailableException("The reader is closed");
        }
        if (!claimed) {
            throw new ScannerNotClaimedException("The reader is not claimed");
        }
    }
}
