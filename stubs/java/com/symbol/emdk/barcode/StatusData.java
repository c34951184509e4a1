/*
 * Stand-in for the Zebra EMDK scanner SDK (a device), written for this project: the scanner's state,
 * as a status listener receives it.
 */
package com.symbol.emdk.barcode;

public class StatusData {

    public enum ScannerStates {
        IDLE,
        WAITING,
        SCANNING,
        ERROR
    }

    private final ScannerStates state;
    private final String friendlyName;

    public StatusData(ScannerStates state, String friendlyName) {
        this.state = state;
        this.friendlyName = friendlyName;
    }

    public ScannerStates getState() {
        return state;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
