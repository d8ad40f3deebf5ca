package com.zendeno.core.model;

/**
 * The kinds of GC roots that a heap dump names.
 */
public enum RootType {
    JNI_GLOBAL("JNI global"),
    JNI_LOCAL("JNI local"),
    JAVA_FRAME("Java stack frame"),
    NATIVE_STACK("native stack"),
    STICKY_CLASS("sticky class"),
    THREAD_BLOCK("thread block"),
    MONITOR_USED("busy monitor"),
    THREAD_OBJECT("thread object"),
    UNKNOWN("other root");

    private final String description;

    RootType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Gives the readable description, for example "busy monitor" for MONITOR_USED, so valueOf
        // needs the constant name, not this text.
        return description;
    }
}
