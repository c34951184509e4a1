/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * Writes a SoapObject request as the SOAP 1.1 body and reads the reply body back into SoapObject
 * and SoapPrimitive values.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Every caller sets both: the operation element takes the service namespace as its default
     * namespace, without a prefix, and no i:type attribute is written on the values.
     */
    public boolean dotNet;
    public boolean implicitTypes;

    private Object bodyOut;
    private SoapObject bodyIn;

    /** Only SOAP 1.1 (VER11) is written and read. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The content of the reply's wrapper element: null when it is empty, its one child, or a
     * Vector of its children when there are several.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null || bodyIn.getPropertyCount() == 0) {
            return null;
        }
        if (bodyIn.getPropertyCount() == 1) {
            return bodyIn.getProperty(0);
        }
        return new Vector<>(bodyIn.propertyValues);
    }

    @Override
    protected void writeBody(StringBuilder out) {
        SoapObject operation = (SoapObject) bodyOut;
        out.append('<').append(operation.name).append(" xmlns=\"");
        escape(out, String.valueOf(operation.namespace));
        out.append('"');
        writeAttributes(out, operation);
        out.append('>');
        writeProperties(out, operation);
        out.append("</").append(operation.name).append('>');
    }

    private void writeProperties(StringBuilder out, SoapObject object) {
        for (int i = 0; i < object.propertyValues.size(); i++) {
            String name = object.propertyNames.get(i);
            Object value = object.propertyValues.get(i);
            out.append('<').append(name);
            if (value == null) {
                out.append(" i:null=\"true\" />");
                continue;
            }
            if (value instanceof AttributeContainer) {
                writeAttributes(out, (AttributeContainer) value);
            }
            out.append('>');
            if (value instanceof SoapObject) {
                writeProperties(out, (SoapObject) value);
            } else if (value.toString() != null) {
                escape(out, value.toString());
            }
            out.append("</").append(name).append('>');
        }
    }

    private static void writeAttributes(StringBuilder out, AttributeContainer container) {
        for (int i = 0; i < container.attributeNames.size(); i++) {
            Object value = container.attributeValues.get(i);
            if (value != null) {
                out.append(' ').append(container.attributeNames.get(i)).append("=\"");
                escape(out, value.toString());
                out.append('"');
            }
        }
    }

    /** The wrapper element's child elements become the properties of bodyIn; its text is ignored. */
    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject wrapper = new SoapObject(parser.getNamespace(), parser.getName());
        while (nextElement(parser) == XmlPullParser.START_TAG) {
            String name = parser.getName();
            wrapper.addProperty(name, readElement(parser));
        }
        bodyIn = wrapper;
    }

    /**
     * Reads the element at the parser's start tag: with child elements it is a SoapObject, with
     * only text (whitespace too) a SoapPrimitive holding that text, and with no content an empty
     * SoapObject. An element marked nil is null. Attributes other than namespace declarations are
     * kept in document order, xsi:type among them under "type"; its local part is the type name.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String type = "anyType";
        boolean nil = false;
        List<String> attributeNames = new ArrayList<>();
        List<String> attributeValues = new ArrayList<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            String attributeNamespace = parser.getAttributeNamespace(i);
            String value = parser.getAttributeValue(i);
            if (name.startsWith("xmlns") || "http://www.w3.org/2000/xmlns/".equals(attributeNamespace)) {
                continue;
            }
            if (XSI.equals(attributeNamespace)) {
                if (name.equals("type")) {
                    type = value.substring(value.indexOf(':') + 1);
                } else if (name.equals("nil") || name.equals("null")) {
                    nil = value.equals("true") || value.equals("1");
                }
            }
            attributeNames.add(name);
            attributeValues.add(value);
        }

        List<String> childNames = new ArrayList<>();
        List<Object> childValues = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                childNames.add(parser.getName());
                childValues.add(readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (nil) {
            return null;
        }

        AttributeContainer result;
        if (childValues.isEmpty() && text.length() > 0) {
            result = new SoapPrimitive(namespace, type, text.toString());
        } else {
            SoapObject object = new SoapObject(namespace, type);
            for (int i = 0; i < childValues.size(); i++) {
                object.addProperty(childNames.get(i), childValues.get(i));
            }
            result = object;
        }
        for (int i = 0; i < attributeNames.size(); i++) {
            result.addAttribute(attributeNames.get(i), attributeValues.get(i));
        }
        return result;
    }
}
