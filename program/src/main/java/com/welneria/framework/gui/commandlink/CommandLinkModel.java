package com.welneria.framework.gui.commandlink;

import java.util.ArrayList;
import java.util.List;

/** What a command link dialog asks: a title, a message and the options to choose from. */
public class CommandLinkModel {
    private final List<CommandLink> options;
    /**
     * An empty title makes the dialog show no title line.
     */
    private String title = "";
    private String message;

    public CommandLinkModel(List<CommandLink> options) {
        // The list is copied, so later changes to the one passed in don't show. getOptions hands
        // out this copy itself.
        this.options = new ArrayList<CommandLink>(options);
    }

    public CommandLinkModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommandLinkModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /** The message below the title. */
    public String getDescription() {
        return message;
    }

    public List<CommandLink> getOptions() {
        return options;
    }
}
