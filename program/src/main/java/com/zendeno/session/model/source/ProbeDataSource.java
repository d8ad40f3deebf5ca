package com.zendeno.session.model.source;

import com.zendeno.common.payload.data.PayloadData;

/**
 * The data of a probe's call tree node, as a node's display configuration holds it: the payload
 * its payload tree node is built from.
 */
public interface ProbeDataSource extends PayloadData {
}
