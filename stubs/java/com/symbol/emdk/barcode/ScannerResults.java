/*
 * Stand-in for the Zebra EMDK scanner SDK (a device), written for this project: the outcome of a
 * read.
 */
package com.symbol.emdk.barcode;

public enum ScannerResults {
    SUCCESS
}
