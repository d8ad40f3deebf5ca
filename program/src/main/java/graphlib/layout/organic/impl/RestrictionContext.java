package graphlib.layout.organic.impl;

import java.util.List;

/**
 * Holds what limits a layout's output. Placement restrictions hold the nodes inside while they
 * move; detection restrictions are checked when the run ends and bring back each node found
 * outside. Items (such as the {@link Cage}) take part in every step.
 */
public interface RestrictionContext {

    void addRestriction(Restriction restriction);

    void removeRestriction(Restriction restriction);

    void addDetectionRestriction(Restriction restriction);

    void removeDetectionRestriction(Restriction restriction);

    /**
     * The item goes into the list that getItems hands out, so it takes part from the next step on.
     */
    void addItem(Item item);

    /** The live list of items. */
    List<Item> getItems();
}
