/*
 * Stand-in for the Cipherlab scanner SDK (a device), written for this project:
 * whether decoded text is typed as keys.
 */
package com.cipherlab.barcode.decoder;

public enum KeyboardEmulationType {
    None
}
