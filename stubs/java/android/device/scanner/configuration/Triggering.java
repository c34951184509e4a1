/*
 * Stand-in for the Urovo scanner SDK (a device), written for this project: how a scan is
 * started.
 */
package android.device.scanner.configuration;

public enum Triggering {
    HOST,
    CONTINUOUS
}
