package com.zendeno.frontend.ui.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The root path panel's short text: the frames joined by commas, markup escaped, and a limited
 * joiner cut after three frames with an ellipsis.
 */
class LineJoinerTest {

    @Test
    void joinsUpToTheLimitThenEndsWithAnEllipsis() {
        // true gives a limited joiner.
        LineJoiner joiner = new LineJoiner(true);
        StringBuilder text = new StringBuilder();
        String[] frames = { "a.A.run", "b.B.call", "c.C.go", "d.D.main" };
        boolean more = true;
        int shown = 0;
        // The loop stops at the first false: the fourth frame returns false and gets the ellipsis
        // in place of its text, so three frames are shown.
        for (int i = 0; i < frames.length && more; i++) {
            more = joiner.appendLine(text, frames[i], i, false, true);
            if (more) {
                shown++;
            }
        }
        assertFalse(more);
        assertEquals(LineJoiner.MAX_LINES, shown);
        assertEquals("a.A.run, b.B.call, c.C.go, ...", text.toString());
    }

    @Test
    void escapesAndBoldsWhenAskedAndUnlimitedNeverStops() {
        LineJoiner joiner = new LineJoiner(false);
        StringBuilder text = new StringBuilder();
        // The first frame is bold and escaped, so its raw text never appears in the output.
        assertTrue(joiner.appendLine(text, "m{x:1}", 0, true, true));
        // An unlimited joiner still returns true at index 10, beyond the limited joiner's three
        // frames.
        assertTrue(joiner.appendLine(text, "n", 10, false, false));
        assertTrue(text.toString().startsWith("{"));
        assertTrue(text.toString().endsWith(":b}, n"));
        assertFalse(text.toString().contains("m{x:1}"), "markup characters are escaped");
    }
}
