/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: thrown when
 * the reader was used without being claimed.
 */
package com.honeywell.aidc;

public class ScannerNotClaimedException extends Exception {

    public ScannerNotClaimedException(String message) {
        super(message);
    }
}
