package com.zendeno.frontend.heapwalker.views.inspection.config.param;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * One setting of a heap walker inspection as the user chose it: its title, the key it is stored
 * and sent under, its value, the text that shows the value, and what it means.
 */
public class FilterParam {
    private final String title;
    private final String key;
    private final Object value;
    private final String displayValue;
    private final String description;

    /**
     * The value is shown as itself, a collection of values separated by commas.
     */
    public FilterParam(String title, String key, Object value, String description) {
        // A collection [a, b] is shown as "a,b", with no spaces. An empty collection gives an
        // empty text, and a null value gives "null".
        this(title, key, value, value instanceof Collection
            ? ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(","))
            : String.valueOf(value), description);
    }

    /**
     * The display text is taken as given, so nothing here makes it match the value.
     */
    public FilterParam(String title, String key, Object value, String displayValue, String description) {
        this.title = title;
        this.key = key;
        this.value = value;
        this.displayValue = displayValue;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getDescription() {
        return description;
    }
}
