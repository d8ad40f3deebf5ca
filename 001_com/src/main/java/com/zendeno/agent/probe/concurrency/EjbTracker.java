package com.zendeno.agent.probe.concurrency;

import com.zendeno.agent.probe.builtin.WebServiceTracker;

/**
 * Tracks calls of remote EJBs across JVMs.
 */
public abstract class EjbTracker extends WebServiceTracker {
}
