/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: facts about one
 * reader of the device.
 */
package com.honeywell.aidc;

public final class BarcodeReaderInfo {
}
