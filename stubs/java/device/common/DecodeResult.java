/*
 * Stand-in for the Point Mobile scanner SDK (a device), written for this project: the last decoded
 * barcode; toString gives its text.
 */
package device.common;

public class DecodeResult {

    private String text = "";

    public DecodeResult recycle() {
        text = "";
        return this;
    }

    @Override
    public String toString() {
        return text;
    }
}
