package com.zendeno.core.config;

/**
 * The profiling settings under which data was recorded. A heap dump written by the JVM itself was
 * recorded without any.
 */
public class ProfilerConfig {
}
