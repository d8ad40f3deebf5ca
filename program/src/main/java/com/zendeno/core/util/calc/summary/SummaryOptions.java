package com.zendeno.core.util.calc.summary;

/**
 * Options for computing a value from a {@link Summary}.
 */
public interface SummaryOptions {
}
