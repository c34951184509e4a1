/*
 * Stand-in for the Zebra EMDK scanner SDK (a device), written for this project: gives the scanner
 * device.
 */
package com.symbol.emdk.barcode;

public final class BarcodeManager {

    public enum DeviceIdentifier {
        DEFAULT
    }

    private Scanner scanner;

    public BarcodeManager() {
    }

    public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
        if (scanner == null) {
            scanner = new Scanner();
        }
        return scanner;
    }
}
