package com.zendeno.frontend.probe.hooks.ui.text;

import java.util.Iterator;
import java.util.List;

/**
 * Writes a list of items into a sentence: "a", "a and b", "a, b and c".
 */
public final class ListFormatter {

    private ListFormatter() {
    }

    /** The items' texts joined with commas and, before the last one, "and"; empty for no items. */
    public static String formatList(List<?> items) {
        StringBuilder text = new StringBuilder();
        Iterator<?> iterator = items.iterator();
        for (int i = 0; iterator.hasNext(); i++) {
            Object item = iterator.next();
            // hasNext after next tells whether this item is the last. ["a", "b", "c"] gives "a, b
            // and c", and one item gets no separator. Items are appended by their text, so a null
            // item is written as "null".
            if (i > 0)
                text.append(iterator.hasNext() ? ", " : " and ");
            text.append(item);
        }
        return text.toString();
    }
}
