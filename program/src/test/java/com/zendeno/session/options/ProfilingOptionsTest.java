package com.zendeno.session.options;

import com.zendeno.session.options.types.Aggregation;
import com.zendeno.session.options.types.Scope;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProfilingOptionsTest {

    @Test
    void callGraphSettingsReadBackFromTheirElement() {
        Element stored = new Element("views");
        stored.addContent(new Element("callGraph")
                .setAttribute("thresholdEnabled", "true")
                .setAttribute("threshold", "2.5")
                .setAttribute("averageTimes", "true"));
        ProfilingOptions options = new ProfilingOptions();
        options.readSettings(stored);

        Element written = new Element("views");
        options.writeSettings(written);
        ProfilingOptions readBack = new ProfilingOptions();
        readBack.readSettings(written);

        assertTrue(readBack.isThresholdEnabled());
        assertEquals(2.5f, readBack.getThreshold());
        assertTrue(readBack.isAverageTimes());
        assertFalse(readBack.isHideCalls());
        assertEquals(Scope.ALL, readBack.getScope());
        assertEquals(Aggregation.CUMULATED, readBack.getAggregation());
        assertEquals("callGraph", readBack.getKey());
    }

    @Test
    void malformedThresholdKeepsTheDefault() {
        Element stored = new Element("views");
        stored.addContent(new Element("callGraph").setAttribute("threshold", "high"));
        ProfilingOptions options = new ProfilingOptions();
        options.readSettings(stored);

        assertEquals(0f, options.getThreshold());
    }
}
