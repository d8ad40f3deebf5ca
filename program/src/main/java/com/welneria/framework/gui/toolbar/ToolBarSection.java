package com.welneria.framework.gui.toolbar;

/** A titled section of a tool bar; its description tells what its actions are for. */
public class ToolBarSection {
    private final String name;
    private String description;

    public ToolBarSection(String name) {
        this.name = name;
    }

    /**
     * This returns this so calls can be chained. The description is null until set.
     */
    public ToolBarSection setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
