package com.zendeno.agent.probe.concurrency;

import com.zendeno.agent.probe.InterceptorProbeAdapter;

/**
 * An interceptor of the concurrency tracking.
 */
public class SecondConcurrencyInterceptor extends InterceptorProbeAdapter {
}
