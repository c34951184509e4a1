/*
 * Stand-in replacement for the decoro input-mask library, written for this project from the calls
 * its code makes. A mask over slots; a terminated mask takes no input beyond its last slot.
 */
package ru.tinkoff.decoro;

import ru.tinkoff.decoro.slots.Slot;

public class MaskImpl {
    private final Slot[] slots;

    private MaskImpl(Slot[] slots) {
        this.slots = slots;
    }

    public static MaskImpl createTerminated(Slot[] slots) {
        return new MaskImpl(slots);
    }

    /**
     * Lays the typed text over the slots: each character that a digit slot accepts fills the next
     * one, the fixed characters before it are put in, a typed character equal to a coming fixed
     * one stands for it, any other character is dropped, and input stops after the last slot.
     * Fixed characters after the last filled slot are left out unless they were typed, so
     * "01022024" gives "01.02.2024" for "__.__.____", and "0102" gives "01.02".
     */
    public String format(CharSequence input) {
        StringBuilder out = new StringBuilder();
        int slot = 0;
        for (int i = 0; i < input.length() && slot < slots.length; i++) {
            char c = input.charAt(i);
            int target = slot;
            while (target < slots.length && slots[target].isHardcoded() && !slots[target].accepts(c)) {
                target++;
            }
            if (target == slots.length || !slots[target].accepts(c)) {
                continue;
            }
            for (; slot < target; slot++) {
                out.append(slots[slot].getValue());
            }
            out.append(c);
            slot++;
        }
        return out.toString();
    }
}
