/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * Thrown by HttpTransportSE.call for an HTTP status other than 200 and 202 that carries no SOAP fault.
 */
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
    public HttpResponseException(String message) {
        super(message);
    }
}
