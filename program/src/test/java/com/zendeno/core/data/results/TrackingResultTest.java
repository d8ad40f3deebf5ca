package com.zendeno.core.data.results;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class TrackingResultTest {

    /**
     * The series are built from exactly these names, in this order.
     */
    private static TrackingResult resultOf(String... names) {
        return new TrackingResult() {
            @Override
            protected List<String> getSeriesNames() {
                return Arrays.asList(names);
            }
        };
    }

    @Test
    void onlySeveralSeriesGetATotalAndAllHearOfChanges() {
        TrackingResult single = resultOf("Count");
        single.initialize();
        assertEquals(1, single.getSeriesList().size());
        // A total is only made when there is more than one series.
        assertNull(single.getTotalSeries());

        TrackingResult several = resultOf("read", "write");
        several.initialize();
        assertEquals("write", several.getSeriesList().get(1).getName());
        assertNotNull(several.getTotalSeries());

        AtomicInteger changes = new AtomicInteger();
        several.getSeriesList().get(0).addListener(source -> changes.incrementAndGet());
        several.getTotalSeries().addListener(source -> changes.incrementAndGet());
        // One change notifies every series and the total, so both listeners run once.
        several.fireDataChanged();
        assertEquals(2, changes.get());
    }
}
