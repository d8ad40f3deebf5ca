package com.welneria.framework.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welneria.framework.filter.ViewFilter;

import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

class PatternUtilTest {

    /** The probe hot spots filter their type names by the footer's comma-separated patterns in its mode. */
    @Test
    void wildcardPatternsSeparatedByCommas() {
        ViewFilter filter = new ViewFilter();
        filter.setMode(ViewFilter.Mode.WILDCARD);
        Matcher[] matchers = PatternUtil.createMatchers("select*, UPDATE ?", filter, false, true, false);

        assertTrue(PatternUtil.matchesAny("SELECT * FROM t", matchers));
        assertTrue(PatternUtil.matchesAny("update t", matchers));
        assertFalse(PatternUtil.matchesAny("delete from t", matchers));
    }

    @Test
    void startsWithIsCaseSensitiveWhenAsked() {
        ViewFilter filter = new ViewFilter();
        filter.setMode(ViewFilter.Mode.STARTS_WITH);
        filter.setOption(ViewFilter.Option.CASE_SENSITIVE, true);
        Matcher[] matchers = PatternUtil.createMatchers("Sel", filter, false, true, false);

        assertTrue(PatternUtil.matchesAny("Select", matchers));
        assertFalse(PatternUtil.matchesAny("select", matchers));
        assertFalse(PatternUtil.matchesAny("a Select", matchers));
    }
}
