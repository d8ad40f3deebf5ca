package com.zendeno.frontend.probe.hooks.ui.text;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The references a path to GC root search follows, as its options describe them in a sentence.
 */
class ListFormatterTest {

    @Test
    void itemsJoinedIntoSentence() {
        assertEquals("", ListFormatter.formatList(List.of()));
        assertEquals("weak references", ListFormatter.formatList(List.of("weak references")));
        // Items are joined with ", " and a final " and "; the formatter adds no words, so only the
        // last item carries "references". An empty list gives "".
        assertEquals("soft and weak references", ListFormatter.formatList(List.of("soft", "weak references")));
        assertEquals("soft, weak and phantom references", ListFormatter.formatList(List.of("soft", "weak", "phantom references")));
    }
}
