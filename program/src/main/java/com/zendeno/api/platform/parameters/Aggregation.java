package com.zendeno.api.platform.parameters;

import com.zendeno.core.settings.profiling.ElementType;

/**
 *
 * Aggregation types used in various profiling views.
 *
 */
public enum Aggregation {
    /**
     * Method based.
     */
    METHOD(ElementType.METHOD),
    /**
     * Class based.
     */
    CLASS(ElementType.CLASS),
    /**
     * Package based.
     */
    PACKAGE(ElementType.PACKAGE),
    /**
     * J2EE components based.
     */
    J2EE_COMPONENTS(ElementType.J2EE_COMPONENTS);

    /**
     * Internal representation.
     */
    private ElementType coreAggregation;

    /** *
     * Constructor.
     */
    private Aggregation(ElementType coreAggregation) {
        // Each constant wraps exactly one core ElementType, and both getName and toString delegate
        // to it.
        this.coreAggregation = coreAggregation;
    }

    /**
     * Returns the unique name of this value.
     */
    public String getName() {
        // The name is the core type's name, so it stays stable only as long as the core enum does.
        return coreAggregation.getName();
    }

    /**
     * Returns a human-readable representation of this value.
     */
    public String toString() {
        return coreAggregation.toString();

    }
}
