package com.zendeno.session.model;

/**
 * The table of a node's settings that an analysis node shows.
 */
public interface SettingsTableModel {
}
