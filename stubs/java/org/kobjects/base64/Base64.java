/*
 * Stand-in replacement for the org.kobjects Base64 encoder that ksoap2-android brings, written for
 * this project from the calls its code makes; the JDK's java.util.Base64 does the encoding.
 */
package org.kobjects.base64;

import java.util.Arrays;

public class Base64 {
    /** Appends the standard Base64 of data[start, start + len) to out and returns out. */
    public static StringBuffer encode(byte[] data, int start, int len, StringBuffer out) {
        out.append(java.util.Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, start, start + len)));
        return out;
    }
}
