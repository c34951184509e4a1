/*
 * Stand-in for the Zebra EMDK scanner SDK (a device), written for this project: thrown when the
 * scanner cannot do what it is asked.
 */
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {

    public ScannerException(String message) {
        super(message);
    }
}
