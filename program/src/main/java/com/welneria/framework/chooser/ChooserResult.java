package com.welneria.framework.chooser;

import java.util.List;

/**
 * What a chooser returns: the items as the user left them, the chosen item (null for a new name)
 * and the entered name, or that the user cancelled.
 */
public class ChooserResult<S> {
    private final List<S> items;
    private final S selected;
    private final String name;
    private final boolean cancelled;

    public ChooserResult(List<S> items, S selected, String name, boolean cancelled) {
        this.items = items;
        this.selected = selected;
        this.name = name;
        this.cancelled = cancelled;
    }

    /**
     * The list after the user's renames and deletions; callers replace theirs with it.
     */
    public List<S> getItems() {
        return items;
    }

    public S getSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
