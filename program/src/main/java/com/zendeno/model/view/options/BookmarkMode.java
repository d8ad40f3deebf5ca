package com.zendeno.model.view.options;

import com.welneria.framework.constants.JDomConstant;

/**
 * How bookmarks are shown on a time axis. Persisted by key.
 */
public enum BookmarkMode implements JDomConstant {
    /**
     * The stored form is the key, so LINES_AND_LABELS is stored as "labels"; the constant can be
     * renamed, but the key cannot.
     */
    NONE("none", "Don't show"),
    LINES("lines", "Lines"),
    LINES_AND_LABELS("labels", "Lines and labels");

    private final String key;
    private final String description;

    BookmarkMode(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getConstants() {
        return values();
    }

    /**
     * Returns the label that is shown, not the stored key.
     */
    @Override
    public String toString() {
        return description;
    }
}
