package com.zendeno.frontend.config;

import com.zendeno.session.config.RecordingProfile;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The overhead bar of a recording profile: the weights of its recordings add up, a probe counts
 * a small share, and the estimate stops at 100%.
 */
class OverheadEstimatorTest {
    private static int estimate(String... recordings) {
        RecordingProfile profile = new RecordingProfile();
        profile.setRecordings(Arrays.asList(recordings));
        return OverheadEstimator.estimate(profile).getPercentage();
    }

    @Test
    void recordingsAddUpToAtMostAHundred() {
        // No recordings and a null profile both estimate 0.
        assertEquals(0, estimate());
        assertEquals(0, OverheadEstimator.estimate(null).getPercentage());
        // Below the cap the weights simply add.
        assertEquals(estimate("cpu") + estimate("jdbc"), estimate("cpu", "jdbc"));
        assertTrue(estimate("monitors") < estimate("memory"));
        // All seven recordings together are reported as exactly 100, the cap.
        assertEquals(100, estimate("cpu", "memory", "callTracer", "methodStatistics", "monitors", "jdbc", "jms"));
    }
}
