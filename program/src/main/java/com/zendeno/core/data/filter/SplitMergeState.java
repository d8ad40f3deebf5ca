package com.zendeno.core.data.filter;

import com.zendeno.core.comm.requests.ProfileSession;
import com.zendeno.core.model.ClassKind;
import com.zendeno.core.protocol.requests.SortOrder;

import java.util.HashSet;
import java.util.Set;

/**
 * Which split nodes of a call tree are merged again: single methods by id, and whole node kinds
 * (a class kind with a method kind). An analysis of the tree sends it with its requests
 * ({@link ProfileSession}), and a probe call tree shown from another view takes it on ({@link SortOrder}).
 */
public class SplitMergeState implements ProfileSession, SortOrder {

    private final Set<Long> mergedMethods = new HashSet<Long>();
    private final Set<String> mergedKinds = new HashSet<String>();

    public SplitMergeState() {
    }

    /** A state that merges what the other merges, changed on its own from then on. */
    public SplitMergeState(SplitMergeState other) {
        // Copies the contents, so later changes to either state do not show in the other.
        mergedMethods.addAll(other.mergedMethods);
        mergedKinds.addAll(other.mergedKinds);
    }

    public void mergeMethod(long methodId) {
        // Merging twice, or unmerging what is not merged, changes nothing.
        mergedMethods.add(methodId);
    }

    public void unmergeMethod(long methodId) {
        mergedMethods.remove(methodId);
    }

    public boolean isMethodMerged(long methodId) {
        return mergedMethods.contains(methodId);
    }

    public void mergeKind(ClassKind classKind, short methodKind) {
        mergedKinds.add(key(classKind, methodKind));
    }

    public void unmergeKind(ClassKind classKind, short methodKind) {
        mergedKinds.remove(key(classKind, methodKind));
    }

    public boolean isKindMerged(ClassKind classKind, short methodKind) {
        return mergedKinds.contains(key(classKind, methodKind));
    }

    /**
     * Whether the split nodes of a node type (a reserved line: the method kind) with the class
     * kind {@code variant} are merged, as the tree path resolver asks after a reload.
     */
    public boolean containsEntry(short methodKind, ClassKind variant) {
        // Same key as isKindMerged, with the arguments in the other order.
        return isKindMerged(variant, methodKind);
    }

    public void clear() {
        mergedMethods.clear();
        mergedKinds.clear();
    }

    private static String key(ClassKind classKind, short methodKind) {
        // Keyed by the enum's name, not its ordinal: a class kind named K with method kind 3 gives
        // "K/3", and with -1 gives "K/-1".
        return classKind.name() + '/' + methodKind;
    }
}
