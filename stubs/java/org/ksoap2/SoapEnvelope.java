/*
 * Stand-in replacement for ksoap2-android, written for this project from the calls its code makes.
 * A SOAP 1.1 envelope: writes the Envelope, Header and Body around the body that a subclass writes,
 * and reads a reply, throwing the SoapFault that a fault body carries.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The whole request envelope as text, followed by CRLF. */
    public String write() {
        StringBuilder out = new StringBuilder();
        out.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
        out.append("<v:Header />");
        out.append("<v:Body>");
        writeBody(out);
        out.append("</v:Body></v:Envelope>\r\n");
        return out.toString();
    }

    /**
     * Reads a reply envelope from a namespace-aware parser. A Fault in the Body is thrown as
     * SoapFault; the first other element of the Body goes to parseBody.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (nextElement(parser) != XmlPullParser.START_TAG || !"Envelope".equals(parser.getName())) {
            throw new XmlPullParserException("SOAP Envelope expected", parser, null);
        }
        while (nextElement(parser) == XmlPullParser.START_TAG) {
            if (!"Body".equals(parser.getName())) {
                skipElement(parser);
                continue;
            }
            if (nextElement(parser) == XmlPullParser.START_TAG) {
                if ("Fault".equals(parser.getName())) {
                    throw readFault(parser);
                }
                parseBody(parser);
            }
            return;
        }
    }

    protected abstract void writeBody(StringBuilder out);

    /** Called with the parser on the start tag of the Body's first element. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String faultstring = null;
        while (nextElement(parser) == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String text = readText(parser);
            if ("faultstring".equals(name)) {
                faultstring = text;
            }
        }
        return new SoapFault(faultstring);
    }

    /** Moves to the next start or end tag, past text and comments. */
    protected static int nextElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT);
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("unexpected end of document", parser, null);
        }
        return event;
    }

    /** The text inside the current element, its child elements' text included. */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        return text.toString();
    }

    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        readText(parser);
    }

    /** Appends text escaped for XML content or a double-quoted attribute value. */
    protected static void escape(StringBuilder out, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default:
                    if (c < ' ' && c != '\n' && c != '\t') {
                        out.append("&#").append((int) c).append(';');
                    } else {
                        out.append(c);
                    }
            }
        }
    }
}
