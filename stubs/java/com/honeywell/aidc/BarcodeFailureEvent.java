/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: a read that failed.
 */
package com.honeywell.aidc;

import java.util.EventObject;

public class BarcodeFailureEvent extends EventObject {

    public BarcodeFailureEvent(Object source) {
        super(source);
    }
}
