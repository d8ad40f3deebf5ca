package com.zendeno.core.snapshot;

/**
 * The value of a string object of a heap analysis.
 */
public class StringDataResult extends ProfilingData {
    private String text;

    public StringDataResult(String text) {
        this.text = text;
    }

    public StringDataResult(Throwable error) {
        super(error);
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
