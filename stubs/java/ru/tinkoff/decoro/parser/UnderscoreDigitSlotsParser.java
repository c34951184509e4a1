/*
 * Stand-in replacement for the decoro input-mask library, written for this project from the calls
 * its code makes. Reads a mask such as "__.__.____": each underscore is a digit slot, every other
 * character a fixed one.
 */
package ru.tinkoff.decoro.parser;

import ru.tinkoff.decoro.slots.Slot;

public class UnderscoreDigitSlotsParser {
    public Slot[] parseSlots(String rawMask) {
        Slot[] slots = new Slot[rawMask.length()];
        for (int i = 0; i < rawMask.length(); i++) {
            char c = rawMask.charAt(i);
            slots[i] = c == '_' ? Slot.digit() : Slot.hardcoded(c);
        }
        return slots;
    }
}
