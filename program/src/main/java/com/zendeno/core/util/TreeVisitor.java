package com.zendeno.core.util;

/**
 * Tree walker that visits every node and removes none; subclasses override what they need.
 */
public abstract class TreeVisitor<T> implements TreeWalker<T> {
    @Override
    public boolean isDone() {
        // Never stops early, so every node of the tree is reached.
        return false;
    }

    @Override
    public boolean preVisit(T node) {
        return true;
    }

    @Override
    public void postVisit(T node) {
    }

    @Override
    public boolean postVisitShouldRemove(T node) {
        // Keeps every node, even where the tree supports removal.
        return false;
    }
}
