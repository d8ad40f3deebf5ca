package com.zendeno.core.model.filter;

import com.zendeno.core.model.InvocationNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What is removed from a call tree: every invocation of some methods, and single sub-trees, each
 * given by its path of keys from the root.
 */
public class FilterSet {
    /**
     * Insertion-ordered set: an id added twice keeps one entry, at its first position.
     */
    private final Set<Long> methodIds = new LinkedHashSet<Long>();
    private final List<List<InvocationNode>> paths = new ArrayList<List<InvocationNode>>();

    public void addInvocationId(Long methodId) {
        methodIds.add(methodId);
    }

    public void removeInvocationId(Long methodId) {
        methodIds.remove(methodId);
    }

    public void addInvocations(List<InvocationNode> path) {
        // The path is copied, so later changes to the caller's list leave the filter alone. An
        // equal path added twice is kept twice.
        paths.add(new ArrayList<InvocationNode>(path));
    }

    public void removeInvocations(List<InvocationNode> path) {
        // Removes only the first equal path, compared node by node in order.
        paths.remove(path);
    }

    public Set<Long> getMethodIds() {
        return methodIds;
    }

    public List<List<InvocationNode>> getPaths() {
        return paths;
    }

    public boolean isEmpty() {
        return methodIds.isEmpty() && paths.isEmpty();
    }

    public void clear() {
        methodIds.clear();
        paths.clear();
    }

    public FilterSet copy() {
        FilterSet copy = new FilterSet();
        copy.methodIds.addAll(methodIds);
        // The copy gets its own set and list, but the path lists inside are shared with this set.
        copy.paths.addAll(paths);
        return copy;
    }
}
