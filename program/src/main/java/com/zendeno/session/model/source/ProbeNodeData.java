package com.zendeno.session.model.source;

/**
 * The data of a probe's node, as a node's display configuration holds it.
 */
public interface ProbeNodeData {
}
