package com.zendeno.agent.probe.structures;

/**
 * One row of a probe's telemetries as the GUI lists them: a group (sub index 0) followed by its
 * lines (sub index 1, 2, ...), each line one event series of the probe's data.
 */
public class Telemetry {
    private final String name;
    private final String title;
    private final String id;
    /**
     * Not checked: a line created with 0 counts as a group for getLevel.
     */
    private final int subIndex;
    /**
     * Set per row; a group row takes the flag of the first definition in it.
     */
    private final boolean stacked;

    public Telemetry(String name, String title, String id, int subIndex, boolean stacked) {
        this.name = name;
        this.title = title;
        this.id = id;
        this.subIndex = subIndex;
        this.stacked = stacked;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The short ID under which a line is stored; the group's name for a group.
     */
    public String getId() {
        return id;
    }

    /**
     * 0 for a group, the position in its group (from 1) for a line.
     */
    public int getSubIndex() {
        return subIndex;
    }

    /**
     * 0 for a group (the overview of its lines), 1 for a line.
     */
    public int getLevel() {
        // Only 0 and 1 occur, however large the sub index.
        return subIndex == 0 ? 0 : 1;
    }

    /**
     * Whether the lines of the group are drawn stacked.
     */
    public boolean isStacked() {
        return stacked;
    }

    @Override
    public String toString() {
        return title;
    }
}
