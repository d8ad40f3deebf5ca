package com.zendeno.frontend.search.filter;

/**
 * How a search of the session's recorded values matches a symbol: with or without regard to case.
 */
public class FilterOptions {
    private final boolean caseSensitive;

    public FilterOptions(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /** Whether the text matches the symbol under these options. */
    public boolean matches(String symbol, String text) {
        // The text must not be null; a null symbol never matches.
        return caseSensitive ? text.equals(symbol) : text.equalsIgnoreCase(symbol);
    }
}
