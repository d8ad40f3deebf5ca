package com.zendeno.core.api.query.spec;

import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.model.Refinement;
import com.zendeno.frontend.references.ReferenceDirection;

import java.util.List;
import java.util.Set;

/**
 * Selects a new data set from the objects of a data set whose references have one of the keys:
 * for outgoing references the referenced objects, for incoming ones what the mode selects among
 * the objects of the target data set.
 */
public class SelectionQuery {
    private final int dataSetId;
    /**
     * Used only for incoming references, whose targets the mode selects among.
     */
    private final int targetDataSetId;
    private final ReferenceDirection direction;
    /**
     * Outgoing selections take the referenced objects whatever this mode says.
     */
    private final SelectionMode mode;
    /**
     * Keys and refinements are kept as given, not copied.
     */
    private final Set<ReferenceKey> keys;
    private final List<Refinement> refinements;

    public SelectionQuery(int dataSetId, int targetDataSetId, ReferenceDirection direction, SelectionMode mode,
                          Set<ReferenceKey> keys, List<Refinement> refinements) {
        this.dataSetId = dataSetId;
        this.targetDataSetId = targetDataSetId;
        this.direction = direction;
        this.mode = mode;
        this.keys = keys;
        this.refinements = refinements;
    }

    public int getDataSetId() {
        return dataSetId;
    }

    public int getTargetDataSetId() {
        return targetDataSetId;
    }

    public ReferenceDirection getDirection() {
        return direction;
    }

    public SelectionMode getMode() {
        return mode;
    }

    public Set<ReferenceKey> getKeys() {
        return keys;
    }

    public List<Refinement> getRefinements() {
        return refinements;
    }
}
