/*
 * Stand-in for the Cipherlab scanner SDK (a device), written for this project:
 * which key ends decoded text.
 */
package com.cipherlab.barcode.decoder;

public enum OutputEnterChar {
    None
}
