package com.zendeno.frontend.telemetry.custom;

import com.zendeno.frontend.views.telemetry.custom.NameCollector;
import com.zendeno.session.telemetry.CustomTelemetry;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A telemetry added beside others, as the add-telemetry action names it against the names of the
 * session's telemetries.
 */
class TelemetryNameResolverTest {

    /**
     * A telemetry with nothing set but its name.
     */
    private static CustomTelemetry telemetry(String name) {
        CustomTelemetry telemetry = new CustomTelemetry();
        telemetry.setName(name);
        return telemetry;
    }

    @Test
    void clashingNameGetsCounterAndReturnsToItsOriginalOnceFree() {
        NameCollector taken = new NameCollector();
        taken.addName("Heap");
        taken.addName("Heap (2)");
        CustomTelemetry added = telemetry("Heap");

        // "Heap" and "Heap (2)" are both taken, so the counter goes to 3, and the original name is
        // kept so that it can return once it is free.
        assertTrue(TelemetryNameResolver.applyName(added, taken));
        assertEquals("Heap (3)", added.getName());
        assertEquals("Heap", added.getOriginalName());

        // a second pass against the same names keeps it where it is
        assertTrue(TelemetryNameResolver.applyName(added, taken));
        assertEquals("Heap (3)", added.getName());

        NameCollector nowFree = new NameCollector();
        nowFree.addName("Threads");
        // With "Heap" free again, the name returns and the original name is cleared; true means
        // the name changed.
        assertTrue(TelemetryNameResolver.applyName(added, nowFree));
        assertEquals("Heap", added.getName());
        assertNull(added.getOriginalName());
        // Nothing changes on a second pass, so the result is false.
        assertFalse(TelemetryNameResolver.applyName(added, nowFree));

        CustomTelemetry unchecked = telemetry("Threads");
        // NO_CHECKS keeps the given name and reports no change.
        assertFalse(TelemetryNameResolver.applyName(unchecked, TelemetryNameResolver.NO_CHECKS));
        assertEquals("Threads", unchecked.getName());
    }
}
