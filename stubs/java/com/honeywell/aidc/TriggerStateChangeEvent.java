/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: the hardware
 * trigger was pressed or released. The stand-in reader sends none.
 */
package com.honeywell.aidc;

public class TriggerStateChangeEvent {
}
