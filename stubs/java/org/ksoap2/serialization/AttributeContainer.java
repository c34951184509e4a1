/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * The attributes that SoapObject and SoapPrimitive share, kept in the order they were added or read.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class AttributeContainer {
    final List<String> attributeNames = new ArrayList<>();
    final List<Object> attributeValues = new ArrayList<>();

    public void addAttribute(String name, Object value) {
        attributeNames.add(name);
        attributeValues.add(value);
    }

    public boolean hasAttribute(String name) {
        return attributeNames.contains(name);
    }

    /** Throws when there is no attribute of that name. */
    public String getAttributeAsString(String name) {
        int index = attributeNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal attribute: " + name);
        }
        return getAttributeAsString(index);
    }

    public String getAttributeAsString(int index) {
        Object value = attributeValues.get(index);
        return value == null ? null : value.toString();
    }

    /** The attribute's value, or null when there is none of that name. */
    public Object getAttributeSafely(String name) {
        int index = attributeNames.indexOf(name);
        return index < 0 ? null : attributeValues.get(index);
    }

    /** The attribute's value as text, or "" when there is none of that name. */
    public String getAttributeSafelyAsString(String name) {
        Object value = getAttributeSafely(name);
        return value == null ? "" : value.toString();
    }
}
