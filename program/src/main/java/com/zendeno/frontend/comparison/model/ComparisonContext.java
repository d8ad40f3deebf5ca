package com.zendeno.frontend.comparison.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a comparison is computed from: the parameters its wizard pages put in under their keys, in
 * the order they were put.
 */
public class ComparisonContext {

    /**
     * A LinkedHashMap keeps the put order, so tables and exports list parameters in page order.
     */
    private final Map<String, ComparisonValue> parameters = new LinkedHashMap<>();

    public Map<String, ComparisonValue> getParameters() {
        return parameters;
    }
}
