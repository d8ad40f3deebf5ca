package com.zendeno.frontend.views;

import com.zendeno.frontend.j.TraceAware;

/**
 * A view registered with the session for the kinds of data it shows.
 */
public interface SessionStateListener extends TraceAware {
}
