/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: thrown when
 * the scanner cannot be used (closed or taken by another app).
 */
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {

    public ScannerUnavailableException(String message) {
        super(message);
    }
}
