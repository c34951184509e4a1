/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: a read that failed.
 * The stand-in reader sends none.
 */
package com.honeywell.aidc;

public class BarcodeFailureEvent {
}
