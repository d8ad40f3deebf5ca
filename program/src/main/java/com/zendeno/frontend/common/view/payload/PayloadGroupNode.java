package com.zendeno.frontend.common.view.payload;

import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.session.ProbeData;
import com.zendeno.session.SessionConfig;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The node that groups the payloads of one probe below a call tree node (the tree request inserts
 * one per probe ahead of the call nodes): its type is the probe's id, its label the probe's name. A
 * flag payload of the probe creates no node of its own, it marks the group
 * ({@link #setFlagged(boolean)}). A payload's percentage of its parent is taken against the node
 * above the group.
 */
@SuppressWarnings("serial")
public class PayloadGroupNode extends DefaultMutableTreeNode {
    private final int type;
    private final SessionConfig config;
    private final CallTreeModel model;
    private boolean flagged;

    /**
     * @param type the probe id of the grouped payloads
     * @param config the configuration of the session whose tree the group is in
     */
    public PayloadGroupNode(Integer type, SessionConfig config, CallTreeModel model) {
        // Unboxed here, so a null type throws NullPointerException.
        this.type = type;
        this.config = config;
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public SessionConfig getConfig() {
        return config;
    }

    public CallTreeModel getModel() {
        return model;
    }

    /** The built-in probe of the group; null for another probe (a custom one). */
    public ProbeData getProbe() {
        // A linear search on every call, and toString calls it each time the label is drawn.
        for (ProbeData probe : ProbeData.values()) {
            if (probe.getProbeId() == type) {
                return probe;
            }
        }
        return null;
    }

    /** The id of the group's built-in probe (its settings key); null for another probe. */
    public String getProbeKey() {
        ProbeData probe = getProbe();
        return probe != null ? probe.getId() : null;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        // Setting the current value again does nothing and notifies no one.
        if (this.flagged != flagged) {
            this.flagged = flagged;
            // Only a node that is in a tree (one with a parent) tells its model; otherwise only
            // the flag changes.
            if (model != null && getParent() != null) {
                model.nodeChanged(this);
            }
        }
    }

    /** The label: the probe's name, marked where the group is flagged. */
    @Override
    public String toString() {
        ProbeData probe = getProbe();
        // A custom probe with id 42 is labelled "Probe 42".
        String name = probe != null ? probe.getName() : "Probe " + type;
        return flagged ? name + " (flagged)" : name;
    }
}
