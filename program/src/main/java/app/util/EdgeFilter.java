package app.util;

/** Tells which items to take: edges, or lists of edges such as paths. */
public interface EdgeFilter {

    boolean matches(Object item);

    /**
     * By default this is the same as matches.
     */
    default boolean accept(Object item) { return matches(item); }
}
