package com.intellij.openapi.actionSystem;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a typed name of a data context's entry.
public final class DataKey<T> {
    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    public static <T> DataKey<T> create(String name) {
        return new DataKey<>(name);
    }

    @SuppressWarnings("unchecked")
    public T getData(DataContext dataContext) {
        return (T) dataContext.getData(name);
    }
}
