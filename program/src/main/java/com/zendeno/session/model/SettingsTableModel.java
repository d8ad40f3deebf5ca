package com.zendeno.session.model;

import com.zendeno.common.viewdata.payload.ViewDataPayload;

/**
 * The table of a node's settings that an analysis node shows; it is the analysis view's primary data.
 */
public interface SettingsTableModel extends DataSource<ViewDataPayload> {
}
