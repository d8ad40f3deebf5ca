/*
 * Row type for outgoing reference trees. It supplies the two icons that the base row chooses
 * between: one for rows flagged to use the ancestor icon and a default for all others.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.table.SortableTableModel;

import javax.swing.Icon;

public class OutgoingReferenceRow extends ReferenceRow {
    /**
     * Loaded once when the class is initialized and shared by every row.
     */
    private static final Icon ancestorIcon = FrontendUi.loadImage("outgoing_equivalent_ancestor_16.png");
    private static final Icon defaultIcon = FrontendUi.loadImage("outgoing_default_16.png");

    public OutgoingReferenceRow(Object rowValueObject, SortableTableModel modelOwner) {
        super(rowValueObject, modelOwner);
    }

    @Override
    protected Icon getDefaultIcon() {
        return defaultIcon;
    }

    @Override
    protected Icon getAncestorIcon() {
        return ancestorIcon;
    }
}
