package com.zendeno.api.platform.parameters;

/**
 *
 * Liveness filter constants.
 *
 */
public enum Liveness {
    /**
     * Live objects only.
     */
    LIVE(com.zendeno.core.session.parameters.Liveness.LIVE),
    /**
     * Garbage collected objects only.
     */
    GCED(com.zendeno.core.session.parameters.Liveness.GCED),
    /**
     * All objects.
     */
    ALL(com.zendeno.core.session.parameters.Liveness.ALL);

    /**
     * Internal representation.
     */
    private com.zendeno.core.session.parameters.Liveness coreLiveness;

    /** *
     * Constructor.
     */
    private Liveness(com.zendeno.core.session.parameters.Liveness coreLiveness) {
        // Each constant wraps one core liveness value, and the name and display text both come
        // from it.
        this.coreLiveness = coreLiveness;
    }

    /**
     * Returns the unique name of this value.
     */
    public String getName() {
        return coreLiveness.getName();
    }

    /**
     * Returns a human-readable representation of this value.
     */
    public String toString() {
        return coreLiveness.toString();

    }
}
