/*
 * Stand-in for the Cipherlab scanner SDK (a device), written for this project:
 * whether an Enter follows decoded text.
 */
package com.cipherlab.barcode.decoder;

public enum OutputEnterWay {
    Disable
}
