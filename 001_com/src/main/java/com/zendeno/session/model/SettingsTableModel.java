package com.zendeno.session.model;

/**
 * The table of a node's settings that an analysis node shows, the analysis' primary data.
 */
public interface SettingsTableModel extends DataSource<Object> {
}
