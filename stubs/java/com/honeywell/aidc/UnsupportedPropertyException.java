/*
 * Stand-in for the Honeywell scanner SDK (a device), written for this project: thrown when
 * the reader has no such property.
 */
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {

    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
