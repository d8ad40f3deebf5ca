package com.zendeno.agent.probe.structures;

/**
 * A method that a calling JVM announced for the call that this JVM handles, so that the call tree
 * shows it as the entry of the call. The announcement is the method name, optionally followed by a
 * tab and further fields that are ignored here.
 */
public class InterceptionSpec {
    private final String name;

    private InterceptionSpec(String name) {
        this.name = name;
    }

    /**
     * @return the spec, or null if the text names no method
     */
    public static InterceptionSpec parse(String text) {
        if (text == null) {
            return null;
        }
        int tab = text.indexOf('\t');
        // Only the text before the first tab counts, trimmed: "run", a tab and "x" give "run";
        // blank text gives null.
        String name = (tab >= 0 ? text.substring(0, tab) : text).trim();
        return name.length() == 0 ? null : new InterceptionSpec(name);
    }

    public String getName() {
        return name;
    }
}
