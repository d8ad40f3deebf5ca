package com.zendeno.frontend.shared.detail.tree;

import com.zendeno.core.model.InvocationNode;

import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * Base of the call tree models: the view that owns the model and the figures the nodes and the
 * renderers share (the total a percentage is taken against, the largest and average value, the
 * time the data was taken at, the stack frames the tree was filtered by).
 */
public class BaseTreeModel extends DefaultTreeModel {
    private final Object owner;
    private long total;
    private long maxValue;
    private long averageValue;
    private long maxCount;
    private long timestamp;
    /**
     * Starts at 1 so values divided by it stay as they are; in this class only inheritSettings
     * changes it.
     */
    private long scaleFactor = 1;
    private List<InvocationNode> stackFrames;

    public BaseTreeModel(Object owner) {
        // The root is null until one is set.
        super(null);
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    /** The value percentages are taken against; 0 when the root's value is used. */
    public long getTotalValue() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public long getAverageValue() {
        return averageValue;
    }

    public void setAverageValue(long averageValue) {
        this.averageValue = averageValue;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The divisor of the values the rows show. */
    public long getScaleFactor() {
        return scaleFactor;
    }

    public List<InvocationNode> getStackFrames() {
        return stackFrames;
    }

    public void setStackFrames(List<InvocationNode> stackFrames) {
        this.stackFrames = stackFrames;
    }

    /** Takes over the figures of the model this one replaces or is a sub tree of. */
    public void inheritSettings(BaseTreeModel other) {
        // The owner is not taken over; each model keeps its own.
        total = other.total;
        maxValue = other.maxValue;
        averageValue = other.averageValue;
        maxCount = other.maxCount;
        timestamp = other.timestamp;
        scaleFactor = other.scaleFactor;
        // Afterwards both models hold the same list object.
        setStackFrames(other.getStackFrames());
    }
}
