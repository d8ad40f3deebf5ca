package com.zendeno.session.model.source;

/**
 * The data of a probe's call tree node, as a node's display configuration holds it.
 */
public interface ProbeDataSource {
}
