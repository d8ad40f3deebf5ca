package com.zendeno.session.requests;

/**
 * A request that an analysis makes of the session for its data.
 */
public interface SessionRequest {
}
