/*
 * Stand-in for the Zebra EMDK scanner SDK (a device), written for this project: the scanner device.
 * The trigger type and the configuration are kept; listeners, enabling and reads are accepted.
 * No scan or status comes from it here.
 */
package com.symbol.emdk.barcode;

public final class Scanner {

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    public enum TriggerType {
        HARD
    }

    public TriggerType triggerType = TriggerType.HARD;

    private ScannerConfig config = new ScannerConfig();

    Scanner() {
    }

    public void addDataListener(DataListener listener) {
    }

    public void addStatusListener(StatusListener listener) {
    }

    public void enable() throws ScannerException {
    }

    public void read() throws ScannerException {
    }

    public ScannerConfig getConfig() throws ScannerException {
        return config;
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        this.config = config;
    }

    public void release() throws ScannerException {
    }
}
