/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * A complex value: named properties in order (a name may repeat) plus attributes. Requests are
 * built from it, and each reply element with child elements, or with no content, is read into it.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject extends AttributeContainer {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** The type name: the local part of the reply element's xsi:type, else "anyType". */
    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /** The first property of that name; throws when there is none. */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(index);
    }

    public boolean hasProperty(String name) {
        return propertyNames.contains(name);
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        info.name = propertyNames.get(index);
    }

    /** Throws when there is no property of that name. */
    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    /** The property as text, or "" when there is none of that name. */
    public String getPropertySafelyAsString(String name) {
        int index = propertyNames.indexOf(name);
        Object value = index < 0 ? null : propertyValues.get(index);
        return value == null ? "" : value.toString();
    }

    /** The text of a simple property, "" for a complex one; throws when there is none of that name. */
    public String getPrimitivePropertyAsString(String name) {
        Object value = getProperty(name);
        if (value instanceof SoapPrimitive) {
            String text = value.toString();
            return text == null ? "" : text;
        }
        return "";
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(name)).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
