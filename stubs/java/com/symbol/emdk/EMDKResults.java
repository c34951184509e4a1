/*
 * Stand-in for the Zebra EMDK scanner SDK (a device), written for this project: the outcome of a
 * request.
 */
package com.symbol.emdk;

public class EMDKResults {

    public enum STATUS_CODE {
        SUCCESS
    }

    public STATUS_CODE statusCode;

    public EMDKResults(STATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }
}
