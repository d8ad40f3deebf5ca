package com.zendeno.frontend.config;

import com.zendeno.session.config.RecordingProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * A rough estimate of how much a recording profile slows the profiled application down, as the
 * bar beside a profile shows it: each recording of the profile adds its weight (allocation
 * recording and the call tracer most, monitor recording least; a probe a small share), up to 100%.
 * The weights are this program's own rough figures.
 */
public final class OverheadEstimator {
    private static final int PROBE_WEIGHT = 5;
    /**
     * Keyed by the recording names of a profile; a name not listed counts as a probe at
     * PROBE_WEIGHT.
     */
    private static final Map<String, Integer> WEIGHTS = new HashMap<String, Integer>();

    static {
        WEIGHTS.put("cpu", 25);
        WEIGHTS.put("methodStatistics", 15);
        WEIGHTS.put("callTracer", 35);
        WEIGHTS.put("memory", 35);
        WEIGHTS.put("alloc", 35);
        WEIGHTS.put("monitors", 10);
    }

    /** The estimated overhead of a profile. */
    public static final class Estimate {
        private final int percentage;

        Estimate(int percentage) {
            this.percentage = percentage;
        }

        /** 0 to 100. */
        public int getPercentage() {
            return percentage;
        }
    }

    private OverheadEstimator() {
    }

    public static Estimate estimate(RecordingProfile profile) {
        int sum = 0;
        // A null profile estimates 0.
        if (profile != null) {
            for (String recording : profile.getRecordings()) {
                Integer weight = WEIGHTS.get(recording);
                sum += weight != null ? weight : PROBE_WEIGHT;
            }
        }
        // Example: cpu, alloc and two probes give 25 + 35 + 5 + 5 = 70; cpu, callTracer, memory
        // and alloc give 130, capped at 100.
        return new Estimate(Math.min(100, sum));
    }
}
