package com.zendeno.agent.probe.config;

/**
 * The filter a probe's call tree is requested and analysed with: a filter on payloads or a
 * matcher of class names.
 */
public interface ProbeConfig {
    /**
     * The filter's text as the analysis views show it; empty when nothing is filtered.
     */
    String describe();
}
