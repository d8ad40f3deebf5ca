package com.zendeno.core.snapshot;

/**
 * The value of a string of the heap dump.
 */
public class StringDataResult extends ProfilingData {

    private String value;

    public StringDataResult(String value) {
        this.value = value;
    }

    /**
     * With this constructor, value stays null.
     */
    public StringDataResult(Throwable exception) {
        super(exception);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
