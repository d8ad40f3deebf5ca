package com.zendeno.api.agent;

/**
 * The value that probe tracking records for each tracked object.
 */
public enum ProbeValueType {
    TIMES,
    COUNT,
    THROUGHPUT
}
