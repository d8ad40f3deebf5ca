package com.zendeno.core.model;

/**
 * The name and description under which an item is shown.
 */
public class DisplayInfo {
    private final String name;
    private final String description;

    public DisplayInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    /**
     * The text a column or label shows: the name.
     */
    public String getText() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Orders by name, then by description.
     */
    public int compareWith(DisplayInfo other) {
        // The description only decides between equal names, e.g. ("a", null) sorts before ("a",
        // "x").
        int result = compare(name, other.name);
        return result != 0 ? result : compare(description, other.description);
    }

    private static int compare(String a, String b) {
        // Null sorts before any string and two nulls are equal, so missing names or descriptions
        // come first.
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
    }
}
