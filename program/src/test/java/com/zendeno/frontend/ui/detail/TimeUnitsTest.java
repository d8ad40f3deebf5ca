package com.zendeno.frontend.ui.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeUnitsTest {
    @Test
    void bookmarkTimeTicksShowInMilliseconds() {
        // TimeColumn hands a bookmark's milliseconds times 10000
        assertEquals("1,234,567 ms", TimeUnits.Unit.MILLISECONDS.format(1234567L * 10000L, true, true));
        assertEquals("1234.5", TimeUnits.Unit.SECONDS.format(12345L * 1000000L, false, false));
    }
}
