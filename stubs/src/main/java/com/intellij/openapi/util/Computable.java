package com.intellij.openapi.util;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a computation that returns a value (run as a read action).
public interface Computable<T> {
    T compute();
}
