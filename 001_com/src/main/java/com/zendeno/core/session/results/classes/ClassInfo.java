package com.zendeno.core.session.results.classes;

/**
 * A class that allocation recording can be restricted to, looked up by name.
 */
public interface ClassInfo {
}
