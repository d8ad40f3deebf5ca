package com.welneria.framework.gui;

/** A topic of the help, by the ID that the help set maps to a page. */
public class HelpTopic {
    private final String id;

    private HelpTopic(String id) {
        this.id = id;
    }

    /**
     * The ID is not checked here.
     */
    public static HelpTopic of(String id) {
        return new HelpTopic(id);
    }

    public String getId() {
        return id;
    }
}
