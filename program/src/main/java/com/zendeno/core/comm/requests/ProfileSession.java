package com.zendeno.core.comm.requests;

/**
 * The session data that an analysis of the cumulated call tree views is made in; it goes with the
 * analysis' requests to the agent ({@code ProfileRequest.setSession}). The analyses only pass it
 * on and compare it.
 */
public interface ProfileSession {
}
