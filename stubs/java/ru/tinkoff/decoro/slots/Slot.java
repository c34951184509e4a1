/*
 * Stand-in replacement for the decoro input-mask library, written for this project from the calls
 * its code makes. One position of a mask: either a fixed character or a place for one digit.
 */
package ru.tinkoff.decoro.slots;

public class Slot {
    private final boolean hardcoded;
    private final char value;

    private Slot(boolean hardcoded, char value) {
        this.hardcoded = hardcoded;
        this.value = value;
    }

    public static Slot digit() {
        return new Slot(false, '_');
    }

    public static Slot hardcoded(char value) {
        return new Slot(true, value);
    }

    public boolean isHardcoded() {
        return hardcoded;
    }

    /** The fixed character of a hardcoded slot. */
    public char getValue() {
        return value;
    }

    /** Whether a typed character may fill this slot. */
    public boolean accepts(char c) {
        return hardcoded ? c == value : Character.isDigit(c);
    }
}
