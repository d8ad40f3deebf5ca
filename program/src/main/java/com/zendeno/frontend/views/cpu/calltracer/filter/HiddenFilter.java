package com.zendeno.frontend.views.cpu.calltracer.filter;

import com.zendeno.core.model.CallTrace;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.MainPanel;

/**
 * Hides the traces of one thread, one package or one class in the call tracer. A filter is made
 * from the row the user hides (thread, package or class row) and compares equal to another filter
 * of the same kind and key, so one element is hidden once.
 */
public abstract class HiddenFilter {

    public static HiddenFilter forThread(final long threadId, String label) {
        // The key is the boxed thread id and the description carries the label. Two filters for
        // thread 5 with different labels are not equal.
        return new HiddenFilter(Long.valueOf(threadId), "Thread " + label) {
            @Override
            public boolean matches(CallTrace trace, MainPanel mainPanel) {
                return trace.getThreadId() == threadId;
            }
        };
    }

    public static HiddenFilter forPackage(final String packageName) {
        // An empty package name is the default package and is shown as "<default>".
        return new HiddenFilter(packageName, "Package " + (packageName.length() == 0 ? "<default>" : packageName)) {
            @Override
            public boolean matches(CallTrace trace, MainPanel mainPanel) {
                ClassDescriptor classDesc = getClass(trace, mainPanel);
                // A trace whose method id is unknown matches no package.
                if (classDesc == null)
                    return false;
                // Package names are kept in the method id map under the class's package id.
                MethodInfo pkg = mainPanel.getMethodInfos().get(classDesc.getPackageId());
                // The package is matched by name, not by id.
                return pkg != null && packageName.equals(pkg.getMethodName());
            }
        };
    }

    public static HiddenFilter forClass(final ClassDescriptor classDesc) {
        return new HiddenFilter(classDesc, "Class " + classDesc.getClassName()) {
            @Override
            public boolean matches(CallTrace trace, MainPanel mainPanel) {
                // equals also handles a null descriptor from an unknown method.
                return classDesc.equals(getClass(trace, mainPanel));
            }
        };
    }

    private final Object key;
    private final String description;

    protected HiddenFilter(Object key, String description) {
        this.key = key;
        this.description = description;
    }

    /** Whether the trace belongs to the hidden element. */
    public abstract boolean matches(CallTrace trace, MainPanel mainPanel);

    public Object getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null when the trace's method id isn't in the method map.
     */
    static ClassDescriptor getClass(CallTrace trace, MainPanel mainPanel) {
        MethodInfo methodInfo = mainPanel.getMethodInfos().get(trace.getMethodId());
        return methodInfo == null ? null : methodInfo.getClassDescriptor();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof HiddenFilter))
            return false;
        HiddenFilter that = (HiddenFilter) o;
        // Both key and description must be equal. The description starts with the kind, so filters
        // of different kinds with equal keys stay apart.
        return description.equals(that.description) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        // Only the key is used; this agrees with equals, since equal filters have equal keys.
        return key.hashCode();
    }

    @Override
    public String toString() {
        return description;
    }
}
