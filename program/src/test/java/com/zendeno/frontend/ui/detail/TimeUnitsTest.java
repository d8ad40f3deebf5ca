package com.zendeno.frontend.ui.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeUnitsTest {
    @Test
    void bookmarkTimeTicksShowInMilliseconds() {
        // TimeColumn hands a bookmark's 10 ms units times 10000
        assertEquals("12,345,670 ms", TimeUnits.Unit.MILLISECONDS.format(1234567L * 10000L, true, true));
        // 123450 units of 10 ms are 1,234,500 ms, shown as 1234.5 seconds with no grouping.
        assertEquals("1234.5", TimeUnits.Unit.SECONDS.format(123450L * 10000L, false, false));
    }
}
