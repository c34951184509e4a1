/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * A simple value with attributes: an element of a reply that holds only text, or a value item of a
 * request.
 */
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {
    final String namespace;
    final String name;
    final Object value;

    public SoapPrimitive(String namespace, String name, Object value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }
}
