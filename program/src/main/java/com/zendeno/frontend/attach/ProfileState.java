/*
 * Profiling-status filter categories; each prints as its label text.
 */
package com.zendeno.frontend.attach;

public enum ProfileState {
    FILTER_NOT_PROFILED("Not profiled"), FILTER_PROFILED("Profiled"), FILTER_BUSY("Busy");

    private String label;

    ProfileState(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
