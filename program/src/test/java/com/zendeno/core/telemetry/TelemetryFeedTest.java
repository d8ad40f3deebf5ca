package com.zendeno.core.telemetry;

import com.zendeno.core.data.DataSeries;
import com.zendeno.core.data.DataSource;
import com.zendeno.core.telemetry.feed.TelemetryFeed;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The series of a probe telemetry feed, filled with updates as the probe telemetry view merges
 * them: each telemetry its event series, the total their sums.
 */
class TelemetryFeedTest {

    /**
     * What the view does with an update: every series gets its values, the total their sums, and
     * the listeners are told.
     */
    private static void merge(TelemetryFeed feed, long id, int[] times, int[]... values) {
        // All value arrays must be as long as times; the first one sets the length of the sum.
        int[] sum = new int[values[0].length];
        Iterator<TelemetrySeries> series = feed.seriesIterator(false);
        // Values are matched to series by iterator order, so there must be at least as many arrays
        // as series.
        for (int i = 0; series.hasNext(); i++) {
            series.next().addData(values[i], times, id);
            for (int j = 0; j < sum.length; j++) {
                sum[j] += values[i][j];
            }
        }
        // The total exists only for a stacked feed with more than one series (see the two
        // assertNull checks below).
        if (feed.getTotalSeries() != null) {
            feed.getTotalSeries().addData(sum, times, id);
        }
        feed.fireDataChanged();
    }

    private static List<Long> samples(DataSeries series) {
        List<Long> samples = new ArrayList<>();
        for (int i = 0; i < series.getSampleCount(); i++) {
            samples.add(series.getSample(i));
        }
        return samples;
    }

    @Test
    void stackedGroupSumsItsSeriesAndTellsTheirListeners() {
        TelemetryFeed feed = new TelemetryFeed(Arrays.asList("Reads", "Writes"), true, null);
        List<DataSource> changed = new ArrayList<>();
        TelemetrySeries reads = feed.seriesIterator(false).next();
        reads.addListener(changed::add);

        // Reads get 3 and 5, writes 1 and 0, so the total is 4 and 5.
        merge(feed, 1, new int[] {1000, 2000}, new int[] {3, 5}, new int[] {1, 0});
        merge(feed, 2, new int[] {3000}, new int[] {2}, new int[] {7});
        // Repeating update 2 adds no sample; reads stay at three samples. Listeners are still told
        // once per merge, hence 3 changes.
        merge(feed, 2, new int[] {3000}, new int[] {2}, new int[] {7});

        assertEquals("Reads", reads.getName());
        assertEquals(Arrays.asList(3L, 5L, 2L), samples(reads));
        assertEquals(Arrays.asList(4L, 5L, 9L), samples(feed.getTotalSeries()));
        assertEquals(9, feed.getTotalSeries().getMaxValue());
        assertEquals(3, changed.size());
        // indexAt gives the last sample at or before the time, -1 before the first sample and the
        // last sample past the end.
        assertEquals(1, reads.indexAt(2999));
        assertEquals(-1, reads.indexAt(999));
        assertEquals(3000, reads.getTime(reads.indexAt(5000)));

        TelemetryFeed loaded = new TelemetryFeed(Arrays.asList("Reads", "Writes"), true, null);
        loaded.copyFrom(feed);
        assertEquals(Arrays.asList(4L, 5L, 9L), samples(loaded.getTotalSeries()));
        // A reset also clears the maximum, so it drops to 0 with the samples.
        feed.reset();
        assertEquals(0, reads.getSampleCount());
        assertEquals(0, feed.getTotalSeries().getMaxValue());
        merge(feed, 1, new int[] {1000}, new int[] {6}, new int[] {6});
        assertEquals(Collections.singletonList(12L), samples(feed.getTotalSeries()));

        assertNull(new TelemetryFeed(Collections.singletonList("Calls"), true, null).getTotalSeries());
        assertNull(new TelemetryFeed(Arrays.asList("Reads", "Writes"), false, null).getTotalSeries());
    }

    /**
     * Blocks of tracked values go to their start index; a block may rewrite samples sent before,
     * and samples between blocks are 0.
     */
    @Test
    void seriesBlocksLandAtTheirIndex() {
        DataSeries series = new DataSeries("Count");
        // A block's third argument is its start index.
        series.addValues(new int[] {4, 9}, new int[] {0, 1000}, 0);
        // Starting at index 1, this block overwrites 9 with 1 and appends 2.
        series.addValues(new int[] {1, 2}, new int[] {1000, 2000}, 1);
        assertEquals(Arrays.asList(4L, 1L, 2L), samples(series));
        // The overwritten 9 no longer counts toward the maximum.
        assertEquals(4, series.getMaxValue());
        // Starting at 5 leaves indexes 3 and 4 as 0.
        series.addValues(new int[] {3}, new int[] {5000}, 5);
        assertEquals(Arrays.asList(4L, 1L, 2L, 0L, 0L, 3L), samples(series));
        // The gap sample at index 4 reports 5000, the time of the block that followed it.
        assertEquals(5000, series.getTime(4));
        assertEquals(30, series.getValue(10, 3));
    }
}
