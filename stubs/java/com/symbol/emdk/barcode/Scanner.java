/*
 * Stand-in for the Zebra EMDK scanner SDK (a device), written for this project: the scanner device.
 * Status listeners, the trigger type, the enabled state and the configuration are kept; data
 * listeners and reads are accepted; once enabled it reports itself idle on the main thread. No scan comes from it here.
 */
package com.symbol.emdk.barcode;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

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

    private final String friendlyName;
    private final List<StatusListener> statusListeners = new ArrayList<>();
    private ScannerConfig config = new ScannerConfig();
    private boolean enabled;

    Scanner(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void addDataListener(DataListener listener) {
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void enable() throws ScannerException {
        enabled = true;
        final StatusData idle = new StatusData(StatusData.ScannerStates.IDLE, friendlyName);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StatusListener listener : new ArrayList<>(statusListeners)) {
                listener.onStatus(idle);
            }
        });
    }

    public void read() throws ScannerException {
        if (!enabled) {
            throw new ScannerException("The scanner is not enabled");
        }
    }

    public ScannerConfig getConfig() throws ScannerException {
        if (!enabled) {
            throw new ScannerException("The scanner is not enabled");
        }
        return config;
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        if (!enabled) {
            throw new ScannerException("The scanner is not enabled");
        }
        this.config = config;
    }

    public void release() throws ScannerException {
        enabled = false;
        statusListeners.clear();
    }
}
