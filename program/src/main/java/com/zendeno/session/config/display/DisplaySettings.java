package com.zendeno.session.config.display;

/**
 * The display settings that numeric values are formatted with.
 */
public interface DisplaySettings {
}
