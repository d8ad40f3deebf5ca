package com.zendeno.core.data;

/**
 * The data that a row of a telemetry chart shows; it tells its {@link DataListener}s of changes.
 */
public interface DataSource {
}
