/*
 * Stand-in for the Zebra EMDK scanner SDK (a device), written for this project: the scanner's
 * settings. Every parameter is supported by the stand-in.
 */
package com.symbol.emdk.barcode;

public class ScannerConfig {

    public static class ScanParams {
        public boolean decodeHapticFeedback;
    }

    public ScanParams scanParams = new ScanParams();

    public boolean isParamSupported(String name) {
        return true;
    }
}
