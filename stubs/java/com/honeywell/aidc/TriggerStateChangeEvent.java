/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: the hardware
 * trigger was pressed or released.
 */
package com.honeywell.aidc;

import java.util.EventObject;

public class TriggerStateChangeEvent extends EventObject {

    public TriggerStateChangeEvent(Object source) {
        super(source);
    }
}
