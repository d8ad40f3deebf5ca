package com.zendeno.agent.probe.config;

/**
 * A probe call tree's filter on payloads: the text that the payload names are filtered by.
 */
public class PayloadConfig implements ProbeConfig {
    private final String text;

    public PayloadConfig(String text) {
        // Null becomes empty, so describe never returns null, and empty means nothing is filtered.
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String describe() {
        return text;
    }
}
