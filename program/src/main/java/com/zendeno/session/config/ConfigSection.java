package com.zendeno.session.config;

/**
 * A section of a session's configuration that a view belongs to.
 */
public interface ConfigSection {
}
