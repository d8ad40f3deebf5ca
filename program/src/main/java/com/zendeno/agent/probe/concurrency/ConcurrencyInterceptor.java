package com.zendeno.agent.probe.concurrency;

/**
 * The interceptor of remote EJB calls, which the concurrency probe switches with the remote EJB
 * tracking type.
 */
public class ConcurrencyInterceptor extends EjbTracker {
}
