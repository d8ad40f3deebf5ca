package com.zendeno.api.platform.connection;

/**
 * A connection to profiling data: a local or remote JVM, or a snapshot file, as
 * {@link ConnectionFactory} makes them.
 */
public interface Connection {
}
