package com.welneria.framework.util;

/**
 * Looks up the constants of an enum by position or by label (their toString), for menus that list the labels.
 */
public class EnumLookup<E> {
    private final E[] values;

    public EnumLookup(E[] values) {
        // The array is kept as given, and its order defines the indexes and the order of the
        // labels.
        this.values = values;
    }

    /** Null for an index outside the constants, such as -1 for no choice. */
    public E get(int index) {
        return index >= 0 && index < values.length ? values[index] : null;
    }

    public E get(String label) {
        return find(label);
    }

    /** Null if no constant has this label. */
    public E find(String label) {
        for (E value : values) {
            // Labels match exactly, case included; the first matching constant wins.
            if (value.toString().equals(label)) {
                return value;
            }
        }
        return null;
    }

    public String[] getLabels() {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Same order as the constants, so a menu index maps back through get(int).
            labels[i] = values[i].toString();
        }
        return labels;
    }
}
