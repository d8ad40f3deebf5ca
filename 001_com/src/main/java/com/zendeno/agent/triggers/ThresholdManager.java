package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.nanoxml.XMLElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The triggers that fire when a sampled telemetry value crosses a threshold.
 */
public class ThresholdManager {
    private static final List<RuntimeTrigger> triggers = new CopyOnWriteArrayList<RuntimeTrigger>();

    private ThresholdManager() {
    }

    /**
     * @return the threshold trigger of the element, or null if the element names no known
     * threshold
     */
    public static RuntimeTrigger createTrigger(XMLElement element) {
        return null;
    }

    public static void clearTriggers() {
        triggers.clear();
    }
}
