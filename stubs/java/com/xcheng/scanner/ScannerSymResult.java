/*
 * Stand-in for the Mertech scanner SDK (a device), written for this project: receives each decoded
 * barcode with its symbology.
 */
package com.xcheng.scanner;

public interface ScannerSymResult {

    void onResult(String type, String data);
}
