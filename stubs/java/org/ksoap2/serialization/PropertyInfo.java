/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * Receives the name of a SoapObject's property from SoapObject.getPropertyInfo.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
}
