package com.zendeno.core.config.profiling;

/**
 * How the CPU time of a thread is measured; ESTIMATED_CPU derives it from the samples.
 */
public enum CpuMode {
    /**
     * This is the only constant, so every CpuMode value is this one.
     */
    ESTIMATED_CPU
}
