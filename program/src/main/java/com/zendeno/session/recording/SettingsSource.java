package com.zendeno.session.recording;

/**
 * Where the allocation tree takes its recording settings from.
 */
public interface SettingsSource {
}
