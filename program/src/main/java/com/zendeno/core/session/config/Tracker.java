package com.zendeno.core.session.config;

/**
 * The tracker that a profiler view owns, one for each view.
 */
public class Tracker {
}
