package com.welneria.framework.util;

import com.welneria.framework.filter.ViewFilter;

import org.junit.jupiter.api.Test;

import java.util.regex.Matcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The hot spot view's type filter: each comma-separated pattern of the text in the filter's mode.
 */
class PatternUtilTest {

    @Test
    void filterTextMatchesInTheFiltersMode() {
        ViewFilter filter = new ViewFilter();
        filter.setMode(ViewFilter.Mode.STARTS_WITH);
        // The space after the comma is not part of the second pattern, because " com.example"
        // still matches.
        Matcher[] matchers = PatternUtil.createMatchers("java.util, com.example", filter, false, true, false);
        assertEquals(2, matchers.length);
        // The prefix "com.example" matches "COM.example.Order" only because case is ignored by
        // default.
        assertTrue(PatternUtil.matchesAny("COM.example.Order", matchers));
        // "java.util" appears in the text but not at its start, so STARTS_WITH refuses it.
        assertFalse(PatternUtil.matchesAny("org.java.util.List", matchers));

        filter.setMode(ViewFilter.Mode.WILDCARD);
        filter.setOption(ViewFilter.Option.CASE_SENSITIVE, true);
        // The "*" stands for "example"; with CASE_SENSITIVE set, "order" no longer matches
        // "Order".
        matchers = PatternUtil.createMatchers("com.*.Order", filter, false, true, false);
        assertTrue(PatternUtil.matchesAny("com.example.Order", matchers));
        assertFalse(PatternUtil.matchesAny("com.example.order", matchers));
    }
}
