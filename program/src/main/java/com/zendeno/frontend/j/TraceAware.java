package com.zendeno.frontend.j;

/**
 * A view that the session asks before it requests data of a kind ("threads", "probeTelemetries"
 * ...): the data is requested only while some view wants it.
 */
public interface TraceAware {
    /** Whether the view shows data of the kind now. */
    boolean isVisibleFor(String key);

    /**
     * By default a view matches a key just when it shows that kind now.
     */
    default boolean matches(String key) {
        return isVisibleFor(key);
    }
}
