package com.zendeno.frontend.views.cpu.methodstats.columns;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.core.model.MethodStatistics;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.settings.profiling.ThreadStatus;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The figures of the method statistics table, from method statistics as the agent sends them.
 */
class DurationStatisticsTest {

    /** Buckets 100 (3 calls), 200 (1), 600 (1) while running; total running time 1300. */
    private static MethodStatistics received() throws IOException {
        // The bytes follow the order MethodStatistics.read takes. That is an id and the long 100,
        // one total time per ThreadStatus, then the bucket count and, for each bucket, its
        // duration and one call count per ThreadStatus.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtocolOutputStream agent = new ProtocolOutputStream(bytes);
        agent.writeId(7);
        agent.writeLong(100);
        // Only RUNNING gets time and calls, so every other status must come out empty.
        for (ThreadStatus status : ThreadStatus.values()) {
            agent.writeLong(status == ThreadStatus.RUNNING ? 1300 : 0);
        }
        long[] durations = {100, 200, 600};
        int[] counts = {3, 1, 1};
        agent.writeInt(durations.length);
        for (int i = 0; i < durations.length; i++) {
            agent.writeLong(durations[i]);
            for (ThreadStatus status : ThreadStatus.values()) {
                agent.writeInt(status == ThreadStatus.RUNNING ? counts[i] : 0);
            }
        }
        agent.flush();
        MethodStatistics statistics = new MethodStatistics();
        statistics.read(new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8), 1);
        return statistics;
    }

    @Test
    void figuresComeFromTheBucketsOfTheThreadStatus() throws Exception {
        DurationStatistics stats = new DurationStatistics(received(), ThreadStatus.RUNNING);
        assertEquals(5, stats.getCount());
        // The bucket durations sum to only 3 * 100 + 200 + 600 = 1100, so the total of 1300 must
        // come from the sent total time.
        assertEquals(1300, stats.getTotalTime());
        assertEquals(100, stats.getMinimum());
        assertEquals(600, stats.getMaximum());
        // The average is that total over the calls, 1300 / 5 = 260, not 1100 / 5 = 220.
        assertEquals(260, stats.getAverage());
        // three of five calls lie in the first bucket
        assertEquals(100, stats.getMedian());
        // Deviations are taken from 260. Three calls lie 160 below, one 60 below and one 340
        // above, and the sum of squares is divided by all 5 calls.
        assertEquals(Math.sqrt((3 * 160 * 160 + 60 * 60 + 340 * 340) / 5.0), stats.getStandardDeviation(), 1e-9);
        // The largest call's distance above the average, relative to it: 340 / 260, about 1.31.
        assertEquals((600 - 260) / 260.0, stats.getOutlierCoefficient(), 1e-9);
    }

    @Test
    void aStatusWithoutCallsHasNoFigures() throws Exception {
        // Zero calls must give zero figures rather than a division by zero.
        DurationStatistics stats = new DurationStatistics(received(), ThreadStatus.SLEEPING);
        assertEquals(0, stats.getCount());
        assertEquals(0, stats.getMaximum());
        assertEquals(0, stats.getAverage());
        assertEquals(0, stats.getMedian());
        assertEquals(0.0, stats.getStandardDeviation());
        assertEquals(0.0, stats.getOutlierCoefficient());
    }
}
