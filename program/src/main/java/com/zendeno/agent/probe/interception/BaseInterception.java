package com.zendeno.agent.probe.interception;

import com.zendeno.agent.probe.target.InstrumentationTarget;

/**
 * What the instrumented code of an interception calls; looked up by the interception's ID.
 */
public abstract class BaseInterception implements InstrumentationTarget {
}
