/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * The fault of a SOAP reply; getMessage() is the faultstring.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
