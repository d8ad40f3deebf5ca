package com.zendeno.agent.probe;

/**
 * A probe as a session knows it: by its name.
 */
public class Probe {
    private String name;

    public Probe() {
    }

    public Probe(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
